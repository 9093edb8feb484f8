package propertyservice

import app.brarovia.FieldTags
import messages.AnnotationResult

/**
 * The server's structured properties: texts the server keeps by id (a compliance annotation's title and body),
 * asked for with a request message of type [MESSAGE_TYPE] naming the property's id.
 */
class StructuredPropertyService private constructor() {
    companion object {
        const val MESSAGE_TYPE = "SP"

        /** The request for the annotation with this id. */
        fun getAnnotation(annotationId: String): AnnotationResult {
            val request = AnnotationResult(MESSAGE_TYPE)
            request.put(FieldTags.KEY, annotationId)
            return request
        }
    }
}

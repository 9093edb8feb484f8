/*
 * Writes a value into the buffer as a field labelled with this formatter's tag name.
 */
package app.brarovia

class TaggedDescriptionFormatter(tagDescription: FieldTags.TagHandler, description: String?) :
    SessionBase(tagDescription, description) {
    override fun appendTo(buffer: StringBuffer, value: String?) {
        appendField(buffer, tagName(), value)
    }
}

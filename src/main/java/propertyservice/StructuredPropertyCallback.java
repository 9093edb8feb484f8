package propertyservice;

import zenralio.shared.structuredproperty.StructuredPropertyResponse;

/** Hears the answer to a structured-property request: the property, or why it could not be had. */
public interface StructuredPropertyCallback {
    void onSuccess(StructuredPropertyResponse property);

    void onError(String error);
}

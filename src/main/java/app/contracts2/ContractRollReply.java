/*
 * Copies a subtype, an old and a new conidex, a company name, a description and two expiry types
 * out of the message carried by an ApiError, once, at construction; the final fields are then only
 * read back through the getters and toString.
 */
package app.contracts2;

import messages.ApiError;
import messages.MessageType;

import app.brarovia.FieldTags;

public class ContractRollReply {

    public final String subType;
    public final String conidexOld;
    public final String conidex;
    public final String companyName;
    public final String description;
    public final Integer expiryType;
    public final Integer expiryTypeNext;

    /**
     * SUB_TYPE, CONIDEX_OLD and both expiry-type tags are read with get, while CONIDEX,
     * COMPANY_NAME and DESCRIPTION use getText. A null apiError throws, since its message is read
     * first.
     */
    public ContractRollReply(ApiError apiError) {
        final MessageType messageType = apiError.getMessage();
        subType = FieldTags.SUB_TYPE.get(messageType);
        conidexOld = FieldTags.CONIDEX_OLD.get(messageType);
        conidex = FieldTags.CONIDEX.getText(messageType);
        companyName = FieldTags.COMPANY_NAME.getText(messageType);
        description = FieldTags.DESCRIPTION.getText(messageType);
        expiryType = FieldTags.EXPIRY_TYPE.get(messageType);
        expiryTypeNext = FieldTags.EXPIRY_TYPE_NEXT.get(messageType);
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getConidex() {
        return conidex;
    }

    public String getConidexOld() {
        return conidexOld;
    }

    public String getDescription() {
        return description;
    }

    public Integer getExpiryType() {
        return expiryType;
    }

    public Integer getExpiryTypeNext() {
        return expiryTypeNext;
    }

    public String getSubType() {
        return subType;
    }

    @Override
    public String toString() {
        // The m_ prefixes appear only in this text; the fields themselves have none.
        return "ContractRollReply [m_subType=" + subType + ", m_conidexOld=" + conidexOld + ", m_conidex=" + conidex + ", m_companyName=" + companyName
                + ", m_description=" + description + ", m_expiryType=" + expiryType + ", m_expiryTypeNext=" + expiryTypeNext + "]";
    }
}

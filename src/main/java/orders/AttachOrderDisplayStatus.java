/*
 * Holds the display state of the attach-order section as a Status plus an order type token, and
 * converts it to and from text of the form STATUS or STATUS@key. forToken picks HIDDEN_CONTROLS
 * for a null token and ATTACHED_ORDER otherwise. parse reads the form toString writes, logging a
 * warning and returning null when the status name is unknown. Both fields are public, so toString
 * reflects whatever was last assigned, directly or through setStatus.
 */
package orders;

import utils.Logger;

/**
 * Display status of the attach order section of the order form, together with the attached order type.
 */
public class AttachOrderDisplayStatus
{

    /**
     * Each constant fixes two flags, whether the section is transformed and whether an attached
     * order is expanded; only ATTACHED_ORDER sets the second.
     */
    public enum Status
    {
        HIDDEN_CONTROLS(false, false),
        DISPLAYED_CONTROLS(true, false),
        ATTACHED_ORDER(true, true);

        public boolean attachOrderExpanded()
        {
            return m_attachOrderExpanded;
        }

        /**
         * Whether the attach orders section is transformed.  It is "false" only for {@link #HIDDEN_CONTROLS}.
         */
        public boolean attachOrdersSectionTransformed()
        {
            return m_attachOrdersSectionTransformed;
        }

        private boolean m_attachOrdersSectionTransformed;
        private boolean m_attachOrderExpanded;

        Status(boolean attachOrdersSectionTransformed, boolean attachOrderExpanded)
        {
        	m_attachOrdersSectionTransformed = attachOrdersSectionTransformed;
        	m_attachOrderExpanded = attachOrderExpanded;
        }

    }

    public Status status;
    public orders.OrderTypeToken token;

    public AttachOrderDisplayStatus(Status status, orders.OrderTypeToken token)
    {
        this.status = status;
        this.token = token;
    }


    public static AttachOrderDisplayStatus forToken(orders.OrderTypeToken type){
    	// A null token yields HIDDEN_CONTROLS with a null token, so toString later writes the bare
    	// status name.
    	if(type == null){
    		return new AttachOrderDisplayStatus(Status.HIDDEN_CONTROLS, type);
    	} else {
    		return new AttachOrderDisplayStatus(Status.ATTACHED_ORDER, type);
    	}
    }

    public static AttachOrderDisplayStatus parse(String str)
    {
        try {
            // With '@' the text splits into status and key; 'ATTACHED_ORDER@' gives a single part
            // because split drops trailing empty strings, so the token falls back to NONE rather
            // than null.
            if(str.contains("@"))
            {
                String[] parts = str.split("@");
                Status status = Status.valueOf(parts[0]);
                if (parts.length < 2) {
                    return new AttachOrderDisplayStatus(status, orders.OrderTypeToken.NONE);
                }
                return new AttachOrderDisplayStatus(status, orders.OrderTypeToken.fromKey(parts[1]));
            }

            return new AttachOrderDisplayStatus(Status.valueOf(str), null);
        } catch (IllegalArgumentException e) {
        	Logger.warn("Could not restore AttachOrderDisplayStatus, invalid data: " + str);
            return null;
        }
    }

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

    @Override
    public String toString()
    {
        // Without a token only the status name is written, e.g. HIDDEN_CONTROLS; otherwise the
        // token's key follows an '@', the form parse splits on.
        if(token == null)
        {
            return status.toString();
        }

        return status + "@" + token.getKey();
    }
}

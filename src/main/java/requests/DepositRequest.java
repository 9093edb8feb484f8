package requests;

import melneno.RestWebAppName;

/**
 * The request for the contact page link (the links service's CONTACT_US link); an error text,
 * when given, travels with it to the contact page.
 */
public class DepositRequest {

    public final RestWebAppName linkName = RestWebAppName.CONTACT_US;
    public final String errorText;

    public DepositRequest(String errorText) {
        this.errorText = errorText;
    }
}

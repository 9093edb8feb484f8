/*
 * Builds login request messages, each starting from a freshly initialized LoginRequest and then
 * adding tagged fields. createForUser and createFromRequest first add identity fields and finish
 * with addDefaultFields, which adds a version field and the encoded default column list.
 * createEmpty stops after initialize.
 */
package control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import auth.LoginData;

import strings.StringUtils;

import messages.AnnotationResult;

import marketdata.ColumnIds;

import quotes.MktDataFields;

import app.brarovia.FieldTags;

public class LoginRequest extends AnnotationResult {

    /**
     * This list is public and mutable, so any change to it alters the fields encoded by every
     * later addDefaultFields call.
     */
    public static final List defaultFields = new ArrayList(Arrays.asList(new Integer[] {
            ColumnIds.BASE_COLUMN, ColumnIds.INFO_COLUMN, ColumnIds.STATUS_COLUMN }));

    public LoginRequest() {
        super("v");
    }

    public static void addDefaultFields(LoginRequest lr) {
        lr.addField(FieldTags.VERSION.of(14));
        MktDataFields qFields = MktDataFields.of(defaultFields);
        lr.addField(FieldTags.FIELDS.of(MktDataFields.encode(qFields)));
    }

    public static LoginRequest createForUser(String username) {
        LoginRequest lr = new LoginRequest();
        lr.initialize();
        lr.addField(FieldTags.LOGIN_TYPE.of("B"));
        lr.addField(FieldTags.USER_NAME.of(username));
        addDefaultFields(lr);
        return lr;
    }

    /**
     * Each value from req goes straight into a field. Only the flags text is checked for emptiness
     * first.
     */
    public static LoginRequest createFromRequest(LoginData req) {
        LoginRequest lr = new LoginRequest();
        lr.initialize();
        lr.addField(FieldTags.USER.of(req.getUser()));
        lr.addField(FieldTags.SESSION.of(req.getSession()));
        String flags = auth.FlagsWriter.append(req.getFlags(), new StringBuffer())
                .toString();
        // The flags field is left out entirely when the written flags text is empty.
        if (StringUtils.isNotEmpty(flags))
            lr.addField(FieldTags.FLAGS.of(flags));
        lr.addField(FieldTags.TOKEN.of(req.getToken()));
        addDefaultFields(lr);
        return lr;
    }

    public static LoginRequest createEmpty() {
        LoginRequest lr = new LoginRequest();
        lr.initialize();
        return lr;
    }

}

package dialogs;

/**
 * What a prompt dialog tells about itself when the reply to it is built: whether it is on screen
 * and whether it offers to copy its text. The statics answer which prompts need a reply and which
 * dialog ids are suppressed.
 */
public interface ClipboardUtil {

    boolean isShowing();

    boolean hasCopyOption();

    /** True when the prompt with this id must be answered (the catalog says so). */
    static Boolean isRequired(String promptId) {
        PromptCatalog.Entry entry = PromptCatalog.find(promptId);
        return entry != null && entry.required();
    }

    static void setSuppressed(int dialogId) {
        DialogFlags.set(dialogId, true);
    }

    static boolean isSuppressed(int dialogId) {
        return DialogFlags.isSet(dialogId);
    }
}

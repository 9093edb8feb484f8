/*
 * Default FileSaver behaviour: every write goes to the shared FileStorageImpl instance, no
 * permission is needed, names pass through unchanged, reset does nothing, and text is saved only
 * when StringUtils reports it non-empty.
 */
package app.files

import strings.StringUtils

abstract class FileSaverBase : FileSaver() {

    override fun getStorage(): FileStorage {
        return FileStorageImpl.instance()
    }

    override fun saveFile(fileName: String) {
        getStorage().write(fileName)
    }

    override fun reset() {
    }

    override fun needsPermission(): Boolean {
        return false
    }

    override fun transformName(fileName: String): String {
        return fileName
    }

    fun saveIfNotEmpty(text: String?) {
        if (StringUtils.isNotEmpty(text)) {
            saveFile(text!!)
        }
    }
}

/*
 * Each constant names a persisted JSON descriptor file and loads that file's content into its own
 * registry. Files are stored per user: the name gets a suffix from the current user name, except
 * for CRYPTO and when no user name is known. The companion works on all constants in declaration
 * order. It loads every file, checks that every file holds a valid JSON object, and builds
 * name/version payloads whose version is null for an invalid file. saveFile and readFile use the
 * same per-user name, so a change of user switches which files are used.
 */
package melneno

import zenralio.shared.persistent.PersistentSection
import zenralio.shared.persistent.PersistentStore

import permissioninfo.ClarificationRegistry

import crypto.PlatformRegistry

import column.WebAppColumnsDescriptorWrapper

import control.AppConfig

import org.json.JSONObject

import utils.AppSessionFacade
import utils.MessageBuilder
import utils.PrefixedLogger

import strings.StringUtils

enum class WebAppDescriptorsMetaData(val fileName: String) {

    COLUMNS("columns.json") {
        override fun loadFromPersistence() {
            // readFile returns "" when reading fails, so a read failure also lands in the error
            // branch below.
            val content = readFile()
            if (StringUtils.isNotEmpty(content)) {
                WebAppColumnsDescriptorWrapper.initFromJson(content)
                // Columns are synced only after the wrapper has been initialized, and only when
                // the setting is on.
                if (AppConfig.getInstance().getSettings().isColumnsSyncEnabled())
                    PersistentSection.syncColumns()
            } else {
                logger.err(".loadFromPersistence Cannot initialize columns wrapper. Content: \'$content\'")
            }
        }
    },

    QUOTE_INFO("quote_info.json") {
        override fun loadFromPersistence() {
            val content = readFile()
            if (StringUtils.isNotEmpty(content)) {
                ClarificationRegistry.initFromJson(content)
            } else {
                logger.err(".loadFromPersistence Quote info and permission data cannot be initialized. Content: \'$content\'")
            }
        }
    },

    CRYPTO("crypto.json") {
        override fun loadFromPersistence() {
            val content = readFile()
            if (StringUtils.isNotEmpty(content)) {
                PlatformRegistry.initFromJson(content)
            } else {
                logger.err(".loadFromPersistence Crypto badge descriptor cannot be initialized. Content: \'$content\'")
            }
        }

        // the crypto file is stored under its plain name, without the user suffix
        override fun encryptUserFileName() = fileName
    },

    WEBAPPS("webapps.json") {
        override fun loadFromPersistence() {
            val content = readFile()
            if (StringUtils.isNotEmpty(content)) {
                WebAppCache.initFromJson(content)
            } else {
                logger.err(".loadFromPersistence webapps descriptors cannot be initialized. Content: \'$content\'")
            }
        }
    },

    QD_SECTIONS("qd_sections.json") {
        override fun loadFromPersistence() {
            val content = readFile()
            if (StringUtils.isNotEmpty(content)) {
                // This is the only initializer that is given the logger.
                OrderMessageDialog.initFromJson(content, logger)
            } else {
                logger.err(".loadFromPersistence Webapp CD sections cannot be initialized. Content: \'$content\'")
            }
        }
    };

    companion object {
        /**
         * Matches on the plain file name, not the per-user stored name. Returns null when no
         * constant matches.
         */
        fun findByFileName(fileName: String): WebAppDescriptorsMetaData? {
            return WebAppDescriptorsMetaData.values().firstOrNull {
                it.fileName == fileName
            }
        }

        // file name and version
        fun collectFilePayloads(): List<QuotesRowAdapter> {
            // One payload per constant, in declaration order.
            return WebAppDescriptorsMetaData.values().map {
                    it.filePayload()
            }
        }

        fun loadAllFiles() {
            // Each constant handles empty content itself. Exceptions thrown by the initializers
            // are not caught here and stop the remaining loads.
            WebAppDescriptorsMetaData.values().forEach { it.loadFromPersistence() }
        }

        fun areAllFilesValid(): Boolean {
            // Stops at the first failing file. Each file is read once by isFileValid and again for
            // the empty check.
            return WebAppDescriptorsMetaData.values().all { it.isFileValid() && it.readFile() != "" }
        }

        private val logger = PrefixedLogger("WebAppDescriptorsMetaData")
    }

    /// checks if the stored file content is correct json
    private fun isFileValid(): Boolean {
        val content = readFile()
        if (StringUtils.isEmpty(content)) {
            return false
        }

        return try {
            // Parsing is done only to check the format, and the result is discarded. A top-level
            // JSON array or a plain value fails.
            JSONObject(content)
            true
        } catch (e: Exception) {
            logger.err(".file in  persistence has wrong format. Original file name: $fileName. Encrypted file name: ${encryptUserFileName()}. Exception: ${e.message}")
            false
        }
    }

    open fun encryptUserFileName(): String {
        // With user name u, "webapps.json" is stored as "webapps.json_" followed by the encrypted
        // u. With no user name, the plain name is used.
        return AppSessionFacade.getUserName()?.let {
            "${fileName}_${MessageBuilder.encrypt(it)}"
        } ?: fileName
    }

    fun filePayload(): QuotesRowAdapter {
        // A file that is missing, empty or malformed reports a null version.
        return QuotesRowAdapter(fileName, if (isFileValid()) fileVersion() else null)
    }

    fun fileVersion(): String? {
        // The version is looked up under the per-user name, so each user has their own version.
        return PersistentStore.getInstance().getWebAppFileName(encryptUserFileName())
    }

    fun saveFile(version: String, content: String) {
        // Saves under the current user's name, so it must run while the same user is set as for
        // the later reads.
        return PersistentStore.getInstance().saveWebAppFileFromString(encryptUserFileName(), version, content)
    }

    fun readFile(): String {
        return try {
            // Any exception is logged and swallowed, and callers get "".
            PersistentStore.getInstance().readWebAppFileText(encryptUserFileName())
        } catch (e: Exception) {
            logger.err(".readFile can't read file from persistence. Original file name: $fileName. Encrypted file name: ${encryptUserFileName()}. Exception: ${e.message}")
            ""
        }
    }

    /**
     * Each constant reads its file, initializes its registry when the content is non-empty, and
     * logs an error otherwise.
     */
    abstract fun loadFromPersistence()
}

package ru.ixreto.paleta.core.storage

/**
 * Keeps the chosen app language as a languageTag string.
 */
interface LocaleStore {

    /**
     * Читает сохранённый languageTag.
     */
    suspend fun readLanguageTag(): String?

    /**
     * Сохраняет languageTag.
     */
    suspend fun saveLanguageTag(languageTag: String)

}

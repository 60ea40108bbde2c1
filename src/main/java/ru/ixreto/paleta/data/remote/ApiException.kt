package ru.ixreto.paleta.data.remote

/**
 * The server answered with an error status; message is the server's "message".
 */
class ApiException(val code: Int, message: String) : Exception(message)

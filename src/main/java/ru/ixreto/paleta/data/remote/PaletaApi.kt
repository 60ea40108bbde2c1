/*
 * Declares the Paleta REST endpoints for Retrofit, grouped into auth, palettes and uploads. Most
 * calls are suspend functions returning the ApiResponse envelope, which the repositories unwrap.
 * Calls with no return type report only success or failure through the HTTP status, raised as
 * HttpException. refresh alone returns a Call, so it can be executed synchronously from OkHttp's
 * authenticator.
 */
package ru.ixreto.paleta.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import ru.ixreto.paleta.data.remote.dto.ApiResponse
import ru.ixreto.paleta.data.remote.dto.AuthDataDto
import ru.ixreto.paleta.data.remote.dto.ChangePasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.CreatePaletteRequestDto
import ru.ixreto.paleta.data.remote.dto.ForgotPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.LoginRequestDto
import ru.ixreto.paleta.data.remote.dto.PaletteDto
import ru.ixreto.paleta.data.remote.dto.PaletteListDataDto
import ru.ixreto.paleta.data.remote.dto.RecentUploadsDataDto
import ru.ixreto.paleta.data.remote.dto.RefreshRequestDto
import ru.ixreto.paleta.data.remote.dto.RegisterRequestDto
import ru.ixreto.paleta.data.remote.dto.RenamePaletteRequestDto
import ru.ixreto.paleta.data.remote.dto.ResetPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.TokensDto
import ru.ixreto.paleta.data.remote.dto.UpdateProfileRequestDto
import ru.ixreto.paleta.data.remote.dto.UploadImageDataDto
import ru.ixreto.paleta.data.remote.dto.UserDto

/**
 * The Paleta REST API. Paths are relative to the base URL, which ends with "/".
 */
interface PaletaApi {

    /**
     * Paths ending in auth/register, auth/login and auth/refresh are excluded from token refresh
     * in RefreshAuthenticator, so a 401 from them reaches the caller unchanged.
     */
    @POST("api/v1/auth/register")
    suspend fun register(@Body body: RegisterRequestDto): ApiResponse<AuthDataDto>

    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequestDto): ApiResponse<AuthDataDto>

    /**
     * Blocking on purpose: the OkHttp authenticator calls it on its own thread.
     */
    @POST("api/v1/auth/refresh")
    fun refresh(@Body body: RefreshRequestDto): Call<ApiResponse<TokensDto>>

    @GET("api/v1/auth/me")
    suspend fun me(): ApiResponse<UserDto>

    @PUT("api/v1/auth/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequestDto): ApiResponse<UserDto>

    /**
     * The response body is discarded for calls with no return type; a non-2xx status still throws
     * HttpException, which apiResult turns into ApiException.
     */
    @POST("api/v1/auth/password/code")
    suspend fun sendPasswordChangeCode()

    @POST("api/v1/auth/password/change")
    suspend fun changePassword(@Body body: ChangePasswordRequestDto)

    @POST("api/v1/auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequestDto)

    @POST("api/v1/auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequestDto)

    /**
     * PaletteRepository.listPalettes asks for 100 items at a time and moves offset forward by the
     * number of items already read.
     */
    @GET("api/v1/palettes")
    suspend fun palettes(@Query("limit") limit: Int, @Query("offset") offset: Int): ApiResponse<PaletteListDataDto>

    @POST("api/v1/palettes")
    suspend fun createPalette(@Body body: CreatePaletteRequestDto): ApiResponse<PaletteDto>

    /**
     * PATCH changes only the name; updatePalette below uses PUT with the full name and colours.
     */
    @PATCH("api/v1/palettes/{id}")
    suspend fun renamePalette(@Path("id") id: Long, @Body body: RenamePaletteRequestDto): ApiResponse<PaletteDto>

    @PUT("api/v1/palettes/{id}")
    suspend fun updatePalette(@Path("id") id: Long, @Body body: CreatePaletteRequestDto): ApiResponse<PaletteDto>

    @DELETE("api/v1/palettes/{id}")
    suspend fun deletePalette(@Path("id") id: Long)

    /**
     * The image part carries the file, and the "colors" part carries, as plain text, the number of
     * colours PaletteRepository asks for.
     */
    @Multipart
    @POST("api/v1/uploads")
    suspend fun uploadImage(@Part image: MultipartBody.Part, @Part("colors") colors: RequestBody): ApiResponse<UploadImageDataDto>

    /**
     * The url of each item can be passed to download, relative or absolute.
     */
    @GET("api/v1/uploads/recent")
    suspend fun recentUploads(): ApiResponse<RecentUploadsDataDto>

    /**
     * Raw bytes of an uploaded file; url is absolute or relative to the base URL.
     */
    @GET
    suspend fun download(@Url url: String): ResponseBody

}

/*
 * Maps an authorization reply that carries tokens through Gson: the PascalCase keys AccessToken,
 * RefreshToken and User and the snake_case keys err_code and err_descr each fill one field through
 * its @SerializedName.
 */
package ua.allenex.brsm.models.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthCallToken {
    @Expose
    @SerializedName("AccessToken")
    private String accessToken;
    @Expose
    @SerializedName("err_code")
    private Integer errCode;
    @Expose
    @SerializedName("err_descr")
    private String errDescription;
    @Expose
    @SerializedName("RefreshToken")
    private String refreshToken;
    @Expose
    @SerializedName("User")
    private String user;

    /**
     * Returns int by unboxing errCode, so a reply without err_code makes this throw
     * NullPointerException, while getAccessToken and the other String getters simply return null
     * in the same situation.
     */
    public int getErrorCode() {
        return errCode;
    }

    public void setErrorCode(int errorCode) {
        this.errCode = errorCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getErrorDescription() {
        return errDescription;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUser() {
        return user;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setErrorDescription(String errDescription) {
        this.errDescription = errDescription;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUser(String user) {
        this.user = user;
    }
}

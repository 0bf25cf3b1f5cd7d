/*
 * Holds the signed-in user's identity and login state and persists it in Android
 * SharedPreferences. init loads the current-user fields from the UserPreferences file and the
 * last-user mobile and code from LastUserPreferences, and save writes both files back. UserType
 * starts as null, so init or setUserType has to run before save, which calls getValue on it.
 */
package com.dalvaren.as.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvaren.as.enumerate.UserTypeEnum;

/**
 * 用户身份及权限相关信息
 */
public class UserInfo {
    /**
     * 用户类型，如值为NotLogin，表示未登录
     */
    private UserTypeEnum UserType;

    // 登录账号（手机号）
    private String Mobile = "";
    // 用户姓名
    private String UserName = "";
    //用户认证状态
    private boolean Certified = false;
    // 用户ID
    private String UserId = "";
    // 公司ID
    private String CompanyId = "";
    // 是否需要设置确认码
    private boolean NeedSetPassword;

    // 确认码
    private String Code = "";

    /**
     * The last-user mobile and code sit in their own preferences file and signOut leaves them
     * alone, so they survive a logout.
     */
    private String LastMobile = "";

    private String LastCode = "";

    public String getLastMobile() {
        return LastMobile;
    }

    public void setLastMobile(String lastMobile) {
        LastMobile = lastMobile;
    }

    public String getLastCode() {
        return LastCode;
    }

    public void setLastCode(String lastCode) {
        LastCode = lastCode;
    }

    /**
     * NeedSetPassword is neither written by save nor read by init, so each new instance starts
     * with it false.
     */
    public boolean isNeedSetPassword() {
        return NeedSetPassword;
    }

    public void setNeedSetPassword(boolean needSetPassword) {
        this.NeedSetPassword = needSetPassword;
    }

    public UserTypeEnum getUserType() {
        return UserType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.UserType = userType;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public boolean isCertified() {
        return Certified;
    }

    public void setCertified(boolean certified) {
        Certified = certified;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    /**
     * 注销
     */
    public void signOut() {
        // Clears only the in-memory fields; save must follow for the cleared state to reach the
        // stored preferences.
        setUserType(UserTypeEnum.NotLogin);
        setCertified(false);
        setCode("");
        setUserId("");
        setMobile("");
        setUserName("");
        setCompanyId("");
    }

    /**
     * 检查是否已登录（服务商还需确认码和用户ID）
     */
    public boolean isLogin() {
        // Returns false for NotLogin, and for Service when Code or UserId is empty; other types
        // count as logged in whatever their code and id. For example, a Service user with Code
        // "123" and UserId "" is not logged in. For a Service user, Code must not be null, because
        // equals is called on it.
        return UserType == UserTypeEnum.NotLogin
                || (UserType == UserTypeEnum.Service && (Code.equals("") || UserId.equals(""))) ? false : true;
    }

    /**
     * 将值保存到share preferences
     */
    public void save(Context context) {
        // 当前用户信息
        SharedPreferences userPreferences = context.getSharedPreferences("UserPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();

        // Stores the type's numeric value, which init turns back into an enum through
        // UserTypeEnum.valueOf.
        editor.putInt("UserType", getUserType().getValue());
        editor.putString("Mobile", getMobile());
        editor.putBoolean("UserCertified", isCertified());
        editor.putString("Code", getCode());
        editor.putString("UserName", getUserName());
        editor.putString("UserId", getUserId());
        editor.putString("CompanyId", getCompanyId());
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
        // The last-user values are copied from the current ones while someone is logged in, so
        // saving right after signOut keeps the last mobile and code.
        if (getUserType() != UserTypeEnum.NotLogin) {
            setLastMobile(Mobile);
            setLastCode(Code);
        }
        // 上次登录用户信息
        SharedPreferences lastUserPreferences = context.getSharedPreferences(
                "LastUserPreferences", Context.MODE_PRIVATE);
        editor = lastUserPreferences.edit();
        editor.putString("LastMobile", getLastMobile());
        editor.putString("LastCode", getLastCode());
        editor.commit();
    }

    /**
     * 初始化信息
     */
    public void init(Context context) {
        // Every key read here has a default, so a fresh install yields empty strings, false for
        // certification and the NotLogin type.
        SharedPreferences userPreferences = context.getSharedPreferences("UserPreferences",
                Context.MODE_PRIVATE);
        // When no UserType was ever saved, NotLogin's code is passed to UserTypeEnum.valueOf.
        setUserType(UserTypeEnum.valueOf(userPreferences.getInt("UserType", UserTypeEnum.NotLogin.getValue())));
        setMobile(userPreferences.getString("Mobile", ""));
        setCertified(userPreferences.getBoolean("UserCertified", false));
        setCode(userPreferences.getString("Code", ""));
        setUserName(userPreferences.getString("UserName", ""));
        setUserId(userPreferences.getString("UserId", ""));
        setCompanyId(userPreferences.getString("CompanyId", ""));

        SharedPreferences lastUserPreferences = context.getSharedPreferences(
                "LastUserPreferences", Context.MODE_PRIVATE);
        // These load independently of the current-user file, so after a saved logout they still
        // hold the previous mobile and code.
        setLastMobile(lastUserPreferences.getString("LastMobile", ""));
        setLastCode(lastUserPreferences.getString("LastCode", ""));
    }
}

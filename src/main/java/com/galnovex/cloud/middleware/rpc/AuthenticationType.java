/*
 * Two access levels, each with a lowercase code and a Chinese remark; getEnum turns a stored code
 * back into its constant.
 */
package com.galnovex.cloud.middleware.rpc;

public enum AuthenticationType {
    PUBLIC("public", "公开权限"), PRIVATE("private", "私有权限");

    private String code;
    private String remark;

    private AuthenticationType(final String code, final String remark) {
        this.code = code;
        this.remark = remark;
    }

    public String code() {
        return this.code;
    }

    public String remark() {
        return this.remark;
    }

    /**
     * Exact, case-sensitive match on code: "public" gives PUBLIC, while "PUBLIC", an unknown code
     * or null all fall through to null.
     */
    public static AuthenticationType getEnum(final String code) {
        for (AuthenticationType e : AuthenticationType.values()) {
            if (e.code().equals(code)) {
                return e;
            }
        }
        return null;
    }
}

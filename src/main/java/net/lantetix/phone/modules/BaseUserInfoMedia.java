package net.lantetix.phone.modules;

/**
 * User profile fields shared by the social sign-ins and the register form. Subclasses set
 * socialType ("1" Facebook, "2" Weibo); name and email are filled from the profile JSON by Gson
 * or set by the form.
 */
public class BaseUserInfoMedia {
    protected String socialType;
    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{socialType=" + socialType + ", name=" + name + ", email=" + email + "}";
    }
}

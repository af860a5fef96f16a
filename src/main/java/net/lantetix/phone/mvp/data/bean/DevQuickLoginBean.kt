package net.lantetix.phone.mvp.data.bean

/**
 * 給 **開發測試** 用, **快速登入** 使用的 `VO` 物件
 *
 * 包含兩個部分:
 * 1. **國碼相關** -- [countryCallingCode] 為數字區號 (e.g. `886`), [countryCode] 為英文地區碼 (e.g. `TW`)
 * 2. **登入相關** -- [emailOrNumber] 為登入帳號, [password] 為該組帳號的密碼, 注意, 此處無加密
 */
class DevQuickLoginBean {

    /** 登入地區的數字區號 (e.g. `886`) */
    private var countryCallingCode: String? = null

    /** 登入地區的英文地區碼 (e.g. `TW`) */
    private var countryCode: String? = null

    /** 此次登入的帳號 */
    var emailOrNumber: String? = null
        /**
         * Only the account can be read from outside. The calling code, country code and password
         * stay private to the bean.
         */
        private set

    /** 此次登入的密碼 */
    private var password: String? = null

    /**
     * All four fields decide equality. Two fields that are both null count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is DevQuickLoginBean -> countryCallingCode == other.countryCallingCode &&
                    countryCode == other.countryCode &&
                    emailOrNumber == other.emailOrNumber &&
                    password == other.password
            else -> false
        }
    }

    /**
     * A null field contributes 0, so two beans with all fields null hash alike.
     */
    override fun hashCode(): Int {
        var result = countryCallingCode?.hashCode() ?: 0
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        result = 31 * result + (emailOrNumber?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DevQuickLoginBean(countryCallingCode=$countryCallingCode, countryCode=$countryCode, emailOrNumber=$emailOrNumber, password=$password)"
    }

}

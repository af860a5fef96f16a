@file:JvmName("MemberXFixedKt")

package net.lantetix.phone.mvp.data.bean

/**
 * 從 [MemberXFixedBean] 組成 [MemberAuthBean]
 *
 * @return [MemberAuthBean]
 */
fun MemberXFixedBean.toMemberAuth(): MemberAuthBean = MemberAuthBean(
    memberId = userId,
    memberToken = accountToken
)

/**
 * 從 [MemberXFixedBean] 組成 [MemberXBean]
 *
 * @return [MemberXBean]
 */
fun MemberXFixedBean.toMemberX(): MemberXBean = MemberXBean(
    userId = userId,
    account = account,
    accountToken = accountToken,
    version = version
).apply {
    // The labelled this reads the fixed bean's hiddenAccount. An unqualified name would read the
    // new MemberXBean's own value.
    hiddenAccount = this@toMemberX.hiddenAccount
}

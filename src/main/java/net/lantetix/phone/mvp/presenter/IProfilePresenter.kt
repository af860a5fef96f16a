/*
 * Declares the profile screen's presenter operations, on top of the lifecycle callbacks inherited
 * from ILifecyclePresenter.
 */
package net.lantetix.phone.mvp.presenter

import net.lantetix.phone.mvp.data.bean.MemberInfoBean

interface IProfilePresenter : ILifecyclePresenter {

    fun loadProfile()

    fun cancelRequest(reqTag: String)

    fun updateMemberInfo(memberInfoBean: MemberInfoBean)

    fun uploadAvatar(filePath: String)

    fun loadSocialBinding(socialType: String)
}

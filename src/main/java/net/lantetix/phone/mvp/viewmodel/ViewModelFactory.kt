/*
 * Builds the member-area view models for ViewModelProvider: create tests the requested class
 * against six known classes and calls the matching builder. Every builder passes the Application;
 * four of them also read navigation arguments from the one Bundle given at construction, while
 * login and find-password ignore it. Any other requested class throws IllegalArgumentException, so
 * the Bundle only has to fit whichever screen's arguments class is actually requested.
 */
package net.lantetix.phone.mvp.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import net.lantetix.phone.mainpages.member.MemberInfoFragmentArgs
import net.lantetix.phone.mainpages.member.PasswordResetFragmentArgs
import net.lantetix.phone.mainpages.member.PhoneInputFragmentArgs
import net.lantetix.phone.mainpages.member.PhoneVerificationFragmentArgs
import net.lantetix.phone.mvp.viewmodel.impl.MemberFindPasswordViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MemberInfoViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MemberLoginViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MemberPasswordResetViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MemberPhoneInputViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MemberPhoneVerificationViewModel

/**
 * ViewModel 物件建構工廠。
 */
class ViewModelFactory(
    private val application: Application,
    private val bundle: Bundle,
    @Suppress("unused") private val logTag: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is the listed class or a supertype of it, so a
        // request for ViewModel or AndroidViewModel matches the first branch and yields a
        // MemberLoginViewModel; branch order settles such overlaps.
        val model: AndroidViewModel = when {
            modelClass.isAssignableFrom(MemberLoginViewModel::class.java) -> createLoginViewModel()
            modelClass.isAssignableFrom(MemberPhoneInputViewModel::class.java) -> createPhoneInputViewModel()
            modelClass.isAssignableFrom(MemberPhoneVerificationViewModel::class.java) -> createPhoneVerificationViewModel()
            modelClass.isAssignableFrom(MemberFindPasswordViewModel::class.java) -> createFindPasswordViewModel()
            modelClass.isAssignableFrom(MemberInfoViewModel::class.java) -> createInfoViewModel()
            modelClass.isAssignableFrom(MemberPasswordResetViewModel::class.java) -> createPasswordResetViewModel()
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the matched instance is modelClass itself or one of its
        // subclasses, as the branch test guarantees.
        return model as T
    }

    /**
     * 建立 [MemberLoginViewModel]。
     */
    private fun createLoginViewModel(): MemberLoginViewModel {
        // Login needs only the Application; the Bundle is not read.
        return MemberLoginViewModel(application)
    }

    /**
     * 建立 [MemberPhoneInputViewModel]。
     */
    private fun createPhoneInputViewModel(): MemberPhoneInputViewModel {
        // The shared Bundle must carry the keys PhoneInputFragmentArgs expects whenever this class
        // is requested.
        val args = PhoneInputFragmentArgs.fromBundle(bundle)
        return MemberPhoneInputViewModel(application, args)
    }

    /**
     * 建立 [MemberPhoneVerificationViewModel]。
     */
    private fun createPhoneVerificationViewModel(): MemberPhoneVerificationViewModel {
        val args = PhoneVerificationFragmentArgs.fromBundle(bundle)
        return MemberPhoneVerificationViewModel(application, args)
    }

    /**
     * 建立 [MemberFindPasswordViewModel]。
     */
    private fun createFindPasswordViewModel(): MemberFindPasswordViewModel {
        return MemberFindPasswordViewModel(application)
    }

    /**
     * 建立 [MemberInfoViewModel]。
     */
    private fun createInfoViewModel(): MemberInfoViewModel {
        val args = MemberInfoFragmentArgs.fromBundle(bundle)
        return MemberInfoViewModel(application, args)
    }

    /**
     * 建立 [MemberPasswordResetViewModel]。
     */
    private fun createPasswordResetViewModel(): MemberPasswordResetViewModel {
        val args = PasswordResetFragmentArgs.fromBundle(bundle)
        return MemberPasswordResetViewModel(application, args)
    }
}

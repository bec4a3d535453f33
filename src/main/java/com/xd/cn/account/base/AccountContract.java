/*
 * Declares two view–presenter pairs. Each presenter gets its view through attachView and drops it
 * through unAttachView, and between those calls it drives the view's display methods. For the
 * account-safety pair, attachView must run before load, because load calls the view directly.
 */
package com.xd.cn.account.base;

import com.xd.cn.account.bean.AccountBindBean;
import com.xd.cn.account.entity.LoginEntryType;

import java.util.List;

public interface AccountContract {
    interface AccountSignInView {
        void dismissSignIn();

        void showSignIn(String... loginEntries);

        void showToast(String message);

        void showDistributionLogo();
    }

    interface AccountSignInPresenter {
        void attachView(AccountSignInView view);

        void unAttachView();

        void login(LoginEntryType loginEntry);

        void resetLoginStatus();

        void filterLoginEntries(String... loginEntries);
    }

    interface AccountSafeView {
        /**
         * In AccountSafePresenterImpl, showConfirmDeleteDialog is true only when the current token
         * is a guest login and the guest entry's configuration allows the account to be deleted.
         */
        void showCurrentAccountInfo(String loginChannel, String accountID, boolean showConfirmDeleteDialog);

        void showBindAccount(List<AccountBindBean> bean);

        void showError(String error);

        void updateBindAccountStatus(AccountBindBean bean);

        void returnSignIn();

        void showToast(String message);

        void showConfirmDeleteDialog();

        void showDeleteAccountDialog();

        void showUnBindAccountDialog(AccountBindBean bean, boolean isBind);

        void showConfirmUnBindAccountDialog(AccountBindBean bean, boolean isBind);
    }

    interface AccountSafePresenter {
        void attachView(AccountSafeView view);

        void unAttachView();

        void load();

        void handlerBindAccount(AccountBindBean bean);

        void deleteAccount();
    }
}

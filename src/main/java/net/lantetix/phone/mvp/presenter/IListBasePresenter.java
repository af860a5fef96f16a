package net.lantetix.phone.mvp.presenter;

/**
 * The basic presenter for all list-based presenters pages.
 */
public interface IListBasePresenter extends ILifecyclePresenter {
    /**
     * 首次載入
     */
    void loadFirstPage();

    /**
     * 讀取狀態。
     */
    enum LoadState {
        DEFAULT,          //默认
        PROGRESSING,      //正在Loading
        DONE,             //回傳真正的資料
        /**
         * EMPTY and ERROR stay separate: no data found is not a network failure.
         */
        EMPTY,           //查無資料(EMPTY)
        ERROR,            //網路有問題
        CANCEL,
    }
}

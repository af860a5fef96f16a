package net.lantetix.phone.mvp.view;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.PhotoBean;

public interface PhotoGalleryView {

    void showAlbumUnavailable();

    void setAdultMaskEnabled(boolean enabled);

    void showLoadError();

    /**
     * The photos come as one list, and showCommentCount reports a count separately.
     */
    void showPhotos(List<PhotoBean> photoBeans);

    void showTitle(String title);

    void showCommentCount(int count);

    void setShareEnabled(boolean enabled);

    void showSubtitle(String subtitle);

    void setVisible(boolean visible);
}

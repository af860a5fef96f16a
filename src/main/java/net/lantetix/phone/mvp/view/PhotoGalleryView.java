package net.lantetix.phone.mvp.view;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.PhotoBean;

public interface PhotoGalleryView {

    void onPhotosEnd();

    void setLoadingState(boolean isLoading);

    void onPhotosStart();

    /**
     * The photos come as one list, and showPhotoCount reports a count separately.
     */
    void showPhotos(List<PhotoBean> photoBeans);

    void showCaption(String caption);

    void showPhotoCount(int count);

    void setEmpty(boolean hasData);

    void showError(String message);

    void setVisible(boolean visible);
}

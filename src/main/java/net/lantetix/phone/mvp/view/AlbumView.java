/*
 * Lists albums, marks selected news ids and hides the album list.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.AlbumBean;

public interface AlbumView {

    void showSelectedIds(ArrayList<Long> newsIds);

    void showAlbums(List<AlbumBean> albumList);

    void hideAlbums();
}

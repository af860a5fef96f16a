/*
 * Retrofit calls for archived chat data: one archive file's messages as MessageModel entries, and
 * an archive's metadata as an untyped object.
 */
package io.privobex.android.sdk.messaging.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ArchivedMessagesEndpoint {
    @GET("{archiveId}/{fileId}")
    Call<MessagingEndpoint.MessageModel[]> getMessages(@Path("archiveId") String archiveId, @Path("fileId") String fileId);

    @GET("{archiveId}/meta")
    Call<Object> getMeta(@Path("archiveId") String archiveId);
}

/*
 * Keeps a bounded cache of a chat's active users, grouped by role, and serves online-user requests
 * from it, fetching from the messaging endpoint only when no loaded list is held. The public
 * methods do no cache work themselves. They post messages to a WorkerHandler on a dedicated
 * HandlerThread, which owns the UserCache and the loading and ready flags. The first online-user
 * request starts a fetch; requests and cache updates that arrive during it are queued, then served
 * or replayed once it succeeds. Supervisor and blocked lists skip the cache and go to the network
 * on each call, using the tokens and chat id stored by init.
 */
package io.privobex.android.sdk.messaging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import io.privobex.android.sdk.base.internal.ApiFactory;
import io.privobex.android.sdk.messaging.http.MessagingEndpoint;
import io.privobex.android.sdk.messaging.user.UserType;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.jalderio.android.http.error.HttpErrorClassifier;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChatUserManager {

    private static final String TAG = "i";
    /**
     * Caps the number of cached users and is also the page size asked of the endpoint, so one
     * fetch can fill the cache.
     */
    private static final int MAX_CACHE = 220;

    /**
     * Groups users into four buckets in the order managers, members, guests, blocked; that order
     * decides both snapshot order and eviction order. usersById indexes the same users by label.
     */
    private static class UserCache {
        private SparseArray<User> usersById;
        private List<User> managers;
        private List<User> members;
        private List<User> guests;
        private List<User> blockedUsers;
        /**
         * The four lists above, in snapshot order; evictOne walks this array from the end.
         */
        private List<User>[] buckets;
        private android.support.v4.util.SimpleArrayMap<Role, Integer> rolePriority;

        /**
         * Total member count reported through updateCount; it only gates clear and removeAll and
         * has no bearing on the cache size.
         */
        private int count;

        UserCache() {
            usersById = new SparseArray<>();
            managers = new ArrayList<>();
            members = new ArrayList<>();
            guests = new ArrayList<>();
            blockedUsers = new ArrayList<>();
            buckets = new List[]{managers, members, guests, blockedUsers};
            rolePriority = new android.support.v4.util.SimpleArrayMap<>();
            initRolePriority();
        }

        private void initRolePriority() {
            // Only the managers bucket is sorted, by this priority.
            rolePriority.put(Role.GLOBAL_MANAGER, 0);
            rolePriority.put(Role.LOCAL_MANAGER, 1);
            rolePriority.put(Role.MASTER, 2);
            rolePriority.put(Role.MODERATOR, 3);
        }

        private void setCount(int count) {
            this.count = count;
        }

        private void addAll(User[] users) {
            for (User user : users) {
                addUser(user);
            }
        }

        /**
         * Null and inactive users are refused. The bucket insert runs first, so a duplicate never
         * reaches usersById. When the index grows past MAX_CACHE, one user is evicted, so the
         * cache settles at 220 entries.
         */
        private boolean addUser(User u) {
            if (u == null || !u.isActive()) {
                return false;
            }

            if (!insertIntoBucket(u)) {
                return false;
            }
            usersById.put(u.getLabel(), u);

            if (usersById.size() > MAX_CACHE) {
                evictOne();
            }
            return true;
        }

        /**
         * Without force, a clear is refused once the reported count reaches 4000, and the cache is
         * kept; the return value tells the caller whether anything was cleared. RELEASE passes
         * force to empty it regardless.
         */
        private boolean clear(boolean force) {
            if (!force && count >= 4000) {
                return false;
            }
            usersById.clear();
            for (List<User> users : buckets) {
                users.clear();
            }
            count = 0;
            return true;
        }

        /**
         * The whole batch is refused when the count exceeds 4000. An id that is not cached yields
         * a null user, which removeUser ignores.
         */
        private boolean removeAll(Integer[] ids) {
            if (count > 4000) {
                return false;
            }
            for (Integer id : ids) {
                User u = usersById.get(id);
                removeUser(u);
            }
            return true;
        }

        /**
         * Finds the bucket from the user's current role; bucket.remove matches by User.equals.
         */
        private void removeUser(User u) {
            if (u == null || !u.isActive()) {
                return;
            }
            usersById.remove(u.getLabel());
            List<User> bucket = bucketFor(u);
            if (bucket != null) {
                bucket.remove(u);
            }
        }

        /**
         * Drops the last user of the last non-empty bucket, so blocked users go first, then
         * guests, then members, and managers go last. Non-manager inserts go to index 0, so the
         * last entry is the oldest in its bucket; among managers it is the lowest-priority one.
         */
        private void evictOne() {
            for (int i = buckets.length - 1; i >= 0; --i) {
                List<User> b = buckets[i];
                if (b.size() > 0) {
                    User u = b.get(b.size() - 1);
                    removeUser(u);
                    break;
                }
            }
        }

        private void replaceAll(User[] users) {
            for (User u : users) {
                if (bucketFor(u) == null) { // Stop at the first user without a bucket.
                    break;
                }
                // Removing by label first clears the old entry even when its previous role put it
                // in another bucket; the new user is then bucketed afresh.
                removeUser(usersById.get(u.getLabel()));
                addUser(u);
            }
        }

        /**
         * Returns false when the role has no bucket or the user is already in it. Managers are
         * kept in ascending priority; every other bucket takes new users at index 0.
         */
        private boolean insertIntoBucket(User u) {
            List<User> bucket;
            bucket = bucketFor(u);
            if (bucket == null) {
                return false;
            }
            // Duplicates are judged by List.contains, that is by User.equals.
            if (bucket.contains(u)) {
                return false;
            }
            int i = 0;
            // Only managers are sorted
            for (; bucket == managers && i < bucket.size(); ++i) {
                // Inserts before the first entry of equal or lower rank, so a new user precedes
                // existing ones of the same priority. With priorities [0, 1, 3], a MASTER (2)
                // passes indices 0 and 1 and stops at 2, giving [0, 1, 2, 3].
                if (priorityOf(u) <= priorityOf(bucket.get(i))) {
                    break;
                }
                // When the last entry still outranks u, the index is pushed to size so u is
                // appended: with [0, 1] and a MODERATOR (3), i becomes 2.
                if (i == bucket.size() - 1) {
                    i = bucket.size();
                    break;
                }
            }
            // For non-manager buckets the loop never runs, leaving i at 0.
            bucket.add(i, u);
            return true;
        }

        private int priorityOf(User u) {
            // Roles without an entry get the map size, 4, which ranks them below MODERATOR.
            Integer p = rolePriority.get(u.getRole());
            return p != null ? p : rolePriority.size();
        }

        /**
         * Caps the returned list at 200 even though the cache holds up to 220. Whole buckets are
         * taken until one would overflow; that bucket is cut short and later buckets are skipped.
         * With 10 managers, 150 members and 60 guests, the result is 10, 150 and the first
         * 40 guests.
         */
        private User[] snapshot() {
            List<User> users = new ArrayList<>();
            for (List<User> bucket : buckets) {
                if (users.size() + bucket.size() <= 200) {
                    users.addAll(bucket);
                } else {
                    for (User u : bucket) {
                        if (users.size() >= 200) {
                            break;
                        }
                        users.add(u);
                    }
                    break;
                }
            }
            return users.toArray(new User[0]);
        }

        /**
         * Returns null for roles with no case, which makes insertIntoBucket and replaceAll reject
         * the user.
         */
        private List<User> bucketFor(User u) {
            List<User> bucket = null;

            switch (u.getRole()) {
                case GLOBAL_MANAGER:
                case LOCAL_MANAGER:
                case MASTER:
                case MODERATOR:
                    bucket = managers;
                    break;
                case NORMAL:
                    // A NORMAL user lands in guests when anonymous and in members
                    // otherwise.
                    bucket = u.isAnonymous() ? guests : members;
                    break;
                case BLOCKED:
                    bucket = blockedUsers;
                    break;
                default:
            }
            return bucket;
        }
    }

    private class WorkerHandler extends Handler {
        /**
         * Online-user tasks waiting for a load; deliverPending or failPending completes them all
         * together.
         */
        private List<TaskCompletionSource<User[]>> pendingRequests;
        /**
         * Copies of UPDATE_CACHE messages received during a load, applied in arrival order once it
         * succeeds.
         */
        private List<Message> pendingMessages;
        private Looper looper;

        WorkerHandler(Looper looper) {
            super(looper);
            this.pendingRequests = new ArrayList<>();
            this.pendingMessages = new ArrayList<>();
            this.looper = looper;
        }

        private void failPending(Exception e) {
            for (TaskCompletionSource<User[]> pending : pendingRequests) {
                pending.setException(e);
            }
            pendingRequests.clear();
        }

        /**
         * Completes every waiting task with the same snapshot array; until a load has succeeded it
         * does nothing and returns false.
         */
        private boolean deliverPending() {
            if (!ready) {
                return false;
            }
            User[] users = cache.snapshot();
            for (TaskCompletionSource<User[]> pending : pendingRequests) {
                pending.setResult(users);
            }
            pendingRequests.clear();
            return true;
        }

        /**
         * Runs after ready is set, so each replayed message passes the not-ready check and reaches
         * the switch below.
         */
        private void replayMessages() {
            for (int i = 0; i < pendingMessages.size(); ++i) {
                this.handleMessage(pendingMessages.get(i));
            }
            pendingMessages.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            // Until a load has succeeded, cache updates are kept only while a load is running and
            // are dropped otherwise; a later load then starts from the server list. CLEAR_ALL is
            // never kept.
            if (!ready && msg.what == UPDATE_CACHE) {
                if (loading && msg.arg1 != CLEAR_ALL) {
                    // The Looper recycles msg after handleMessage returns, so its fields are
                    // copied into a fresh message rather than keeping msg itself.
                    Message pending = this.obtainMessage();
                    pending.what = msg.what;
                    pending.arg1 = msg.arg1;
                    pending.obj = msg.obj;
                    pendingMessages.add(pending);
                    // replayMessages will consume the pending message to clear it
                }
                super.handleMessage(msg);
                return;
            }

            switch (msg.what) {
                // Stored only for the limits checked by clear and removeAll.
                case UPDATE_COUNT:
                    cache.setCount(msg.arg1);
                    break;
                case ONLINE_USER:
                    TaskCompletionSource<User[]> task = (TaskCompletionSource<User[]>) msg.obj;
                    pendingRequests.add(task);
                    // A load in progress serves this task when it ends, and a ready cache serves
                    // it at once; only when neither holds is a fetch started.
                    if (loading || deliverPending()) {
                        return;
                    }
                    loading = true;
                    fetchUsers(UserType.ONLINE_USER).addOnSuccessListener(resultExecutor, new OnSuccessListener<User[]>() {
                        @Override
                        public void onSuccess(User[] users) {
                            // addAll runs before replayMessages, so the queued updates apply on
                            // top of the fetched list, and the waiting tasks then get a snapshot
                            // that includes them.
                            cache.addAll(users);
                            loading = false;
                            ready = true;
                            // Apply the cache updates queued while loading.
                            replayMessages();
                            deliverPending();
                        }
                    }).addOnFailureListener(resultExecutor, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // ready stays false, so the next online-user request starts a new
                            // fetch.
                            failPending(e);
                            loading = false;
                        }
                    });
                    break;
                case UPDATE_CACHE:
                    switch (msg.arg1) {
                        case ADD_ALL:
                            cache.addAll((User[]) msg.obj);
                            break;
                        case REPLACE_ALL:
                            cache.replaceAll((User[]) msg.obj);
                            break;
                        case REMOVE_ALL:
                            cache.removeAll((Integer[]) msg.obj);
                            break;
                        case CLEAR_ALL:
                            // A successful clear resets ready, so the next online-user request
                            // reloads; a refused clear leaves both the cache and ready unchanged.
                            ready = !cache.clear(false);
                            break;
                    }

                    break;
                case RELEASE:
                    // Drops the messages still queued behind RELEASE; the waiting tasks are
                    // removed from the list, not completed.
                    removeCallbacksAndMessages(null);
                    pendingRequests.clear();
                    cache.clear(true);
                    // Ends the worker thread; messages sent to this handler afterwards are not
                    // delivered.
                    looper.quit();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Values of Message.what handled by WorkerHandler.
     */
    private static final int ONLINE_USER = 2;
    private static final int UPDATE_COUNT = 1;
    private static final int UPDATE_CACHE = 3;
    private static final int RELEASE = 4;

    // Which method will be called for UPDATE_CACHE.
    private static final int ADD_ALL = 0;
    /**
     * Values of Message.arg1 for UPDATE_CACHE.
     */
    private static final int REPLACE_ALL = 1;
    private static final int REMOVE_ALL = 2;
    private static final int CLEAR_ALL = 3;

    /**
     * Set by init and read by every fetch.
     */
    private String apiToken, userToken, chatId;
    private MessagingEndpoint endpoint;
    /**
     * loading marks an online-user fetch in flight; ready marks that the cache holds a loaded
     * list. Both are read and written inside WorkerHandler and its fetch listeners.
     */
    private boolean loading = false;
    private boolean ready = false;

    private WorkerHandler handler;
    /**
     * Built from the worker handler; the online-user fetch listeners are dispatched through it.
     */
    private ApiFactory.MainThreadExecutor resultExecutor;
    private UserCache cache = new UserCache();

    ChatUserManager(MessagingEndpoint endpoint) {
        this.endpoint = endpoint;
        // One worker thread per manager; it runs until release quits its looper.
        HandlerThread workerThread = new HandlerThread(TAG);
        workerThread.start();
        handler = new WorkerHandler(workerThread.getLooper());
        resultExecutor = new ApiFactory.MainThreadExecutor(handler);
    }

    /**
     * Supervisor and blocked lists are fetched on every call and never cached. Online users go
     * through the worker, so the task completes from the cache or from the shared load. Any other
     * type yields an already failed task.
     */
    Task<User[]> getUsers(UserType type) {
        switch (type) {
            case SUPERVISOR:
            case BLOCKED:
                return fetchUsers(type);
            case ONLINE_USER:
                TaskCompletionSource<User[]> task = new TaskCompletionSource<>();
                Message m = handler.obtainMessage();
                m.what = ONLINE_USER;
                m.obj = task;
                handler.sendMessage(m);
                return task.getTask();
        }
        return Tasks.forException(new IllegalArgumentException());
    }

    void reset() {
        clearCache();
    }

    void updateCount(int count) {
        Message m = handler.obtainMessage();
        m.what = UPDATE_COUNT;
        m.arg1 = count;
        handler.sendMessage(m);
    }

    /**
     * The tokens are stored before the count message and the initial online-user load, since
     * fetchUsers reads them. The returned task is ignored; the call only starts filling the cache.
     */
    public void init(String apiToken, String userToken, String chatId, int count) {
        this.apiToken = apiToken;
        this.userToken = userToken;
        this.chatId = chatId;
        updateCount(count);
        getUsers(UserType.ONLINE_USER);
    }

    /**
     * Like removeUsers, replaceUsers and clearCache, this only posts a message. The change applies
     * later on the worker thread, or is dropped if no load has succeeded or is running.
     */
    void addUsers(User[] users) {
        Message m = handler.obtainMessage();
        m.what = UPDATE_CACHE;
        m.arg1 = ADD_ALL;
        m.obj = users;
        handler.sendMessage(m);
    }

    void removeUsers(Integer[] userIds) {
        Message m = handler.obtainMessage();
        m.what = UPDATE_CACHE;
        m.arg1 = REMOVE_ALL;
        m.obj = userIds;
        handler.sendMessage(m);
    }

    void replaceUsers(User[] users) {
        Message m = handler.obtainMessage();
        m.what = UPDATE_CACHE;
        m.arg1 = REPLACE_ALL;
        m.obj = users;
        handler.sendMessage(m);
    }

    void clearCache() {
        Message m = handler.obtainMessage();
        m.what = UPDATE_CACHE;
        m.arg1 = CLEAR_ALL;
        handler.sendMessage(m);
    }

    /**
     * Handled after the messages posted earlier, so updates already sent still run before the
     * cache is emptied.
     */
    void release() {
        handler.sendEmptyMessage(RELEASE);
    }

    /**
     * Requests up to MAX_CACHE users from offset 0, with the statuses and roles for the type. A
     * successful response with a user array resolves to newly built User objects. A non-2xx
     * status, a missing body or a missing array fails with an HttpStatusException carrying the
     * status code.
     */
    private Task<User[]> fetchUsers(final UserType type) {
        final TaskCompletionSource<User[]> task = new TaskCompletionSource<>();

        List<String> statuses = statusesFor(type);

        List<Role> roles = rolesFor(type);

        endpoint.getUsersByChat(apiToken, userToken, chatId, statuses, roles, MAX_CACHE, 0)
                .enqueue(new Callback<MessagingEndpoint.UsersResponse>() {
                    @Override
                    public void onResponse(Call<MessagingEndpoint.UsersResponse> call, Response<MessagingEndpoint.UsersResponse> response) {
                        MessagingEndpoint.UsersResponse responseBody = response.body();

                        if (response.isSuccessful() && responseBody != null && responseBody.users != null) {
                            int count = responseBody.users.length;
                            User[] result = new User[count];
                            for (int i = 0; i < count; ++i) {
                                result[i] = new User.Builder(responseBody.users[i]).build();
                            }
                            task.setResult(result);
                        } else {
                            task.trySetException(new MessagingExceptions.HttpStatusException(response.code()));
                        }

                    }

                    @Override
                    public void onFailure(Call<MessagingEndpoint.UsersResponse> call, Throwable t) {
                        // Classifier results 6 and 7 become a RequestException; any other result
                        // becomes a WrappedIOException.
                        int errorType = HttpErrorClassifier.classify(call, t);
                        switch (errorType) {
                            case 6:
                            case 7:
                                task.setException(new MessagingExceptions.RequestException(t));
                                break;
                            default:
                                task.setException(new MessagingExceptions.WrappedIOException(t));
                                break;
                        }
                    }
                });
        return task.getTask();
    }

    /**
     * The ONLINE_USER case has no break and falls through to BLOCKED, so its list holds the four
     * manager roles, NORMAL and BLOCKED. SUPERVISOR gives the four manager roles, and BLOCKED
     * gives BLOCKED alone.
     */
    private List<Role> rolesFor(UserType type) {
        List<Role> roles = new ArrayList<>();
        switch (type) {
            case SUPERVISOR:
                roles.add(Role.GLOBAL_MANAGER);
                roles.add(Role.LOCAL_MANAGER);
                roles.add(Role.MASTER);
                roles.add(Role.MODERATOR);
                break;
            case ONLINE_USER:
                roles.add(Role.GLOBAL_MANAGER);
                roles.add(Role.LOCAL_MANAGER);
                roles.add(Role.MASTER);
                roles.add(Role.MODERATOR);
                roles.add(Role.NORMAL);
            case BLOCKED:
                roles.add(Role.BLOCKED);
                break;
        }
        return roles;
    }

    /**
     * Online users are limited to ACTIVE; the other two types also include PREACTIVE and DELETED.
     * Any other type gives an empty list.
     */
    private List<String> statusesFor(UserType type) {
        List<String> statuses = new ArrayList<>();
        switch (type) {
            case SUPERVISOR:
            case BLOCKED:
                statuses.add("PREACTIVE");
                statuses.add("ACTIVE");
                statuses.add("DELETED");
                break;
            case ONLINE_USER:
                statuses.add("ACTIVE");
                break;
        }
        return statuses;
    }
}

package net.lantetix.phone.member

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.member.ProfileActivity
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.settings.AppDriver
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The profile's avatar: a picture picked from the gallery, cropped by uCrop 2.2.0 and saved with the profile on the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ProfileAvatarTest {
    private lateinit var server: stubserver.StubServer

    /** The device's media store as a gallery picker's answer reaches the app: a content URI naming a picture file. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(picture.path)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            lateinit var picture: File
        }
    }

    @Before
    fun setUp() {
        server = stubserver.StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        AppDriver.loadApiList(server)
    }

    @After
    fun tearDown() = server.stop()

    private fun idle(done: () -> Boolean) = AppDriver.pump(20000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); done() }

    @Test
    fun pickedPictureIsCroppedByUCropAndSavedAsTheAvatar() {
        AppDriver.login(server, "0933444555", "secret1")
        val app = RuntimeEnvironment.getApplication()
        Gallery.picture = File(app.filesDir, "photo.png").apply {
            val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idle { screen.findViewById<View>(R.id.bottom_button).visibility == View.VISIBLE }

        // the avatar opens the picker once the member's info has arrived; the user picks the picture
        idle { screen.findViewById<View>(R.id.avatar_img).performClick(); shadowOf(screen).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))

        // the app starts uCrop on it, for a square of at most 200 px written to the output it names
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(200, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0))
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        // uCrop's screen does not run under Robolectric: its answer is given as uCrop gives it, the crop in that output
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        File(output.path!!).writeBytes(Gallery.picture.readBytes())
        val cropped = Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, cropped)

        // saved with the profile: the server keeps the cropped picture and names it in the member's info
        screen.findViewById<View>(R.id.bottom_button).performClick()
        var url = ""
        idle { url = AppDriver.await(MemberRepository("test").memberInfo).pictureUrl; url.isNotEmpty() }
        val bytes = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertTrue(bytes.contentEquals(File(UCrop.getOutput(cropped)!!.path!!).readBytes()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThatCannotBeDecodedEndsWithTheCropFailMessage() {
        AppDriver.login(server, "0933444555", "secret1")
        val app = RuntimeEnvironment.getApplication()
        Gallery.picture = File(app.filesDir, "broken.png").apply { writeText("not a picture") }
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idle { screen.findViewById<View>(R.id.bottom_button).visibility == View.VISIBLE }
        idle { screen.findViewById<View>(R.id.avatar_img).performClick(); shadowOf(screen).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/8")))
        // uCrop cannot read it and answers with its error; the app then resizes the picture itself (real decoder: NATIVE)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, UCrop.RESULT_ERROR, Intent())
        idle { ShadowToast.getTextOfLatestToast() == app.getString(R.string.member_crop_image_fail) }
    }
}

/*
 * Drives the download-limit dialog through MainActivity under Robolectric, checking plans,
 * progress, file downloads, links and refusals. The test class is its own DownloadFileCallback and
 * records each call in heard. Koin is stopped after each test because each test's App calls
 * startKoin again.
 */
package br.com.velrerix.presentation.download.fragments.download_limit

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import br.com.velrerix.domain.model.download.*
import br.com.velrerix.domain.model.subscription.SubscriptionPlan
import br.com.velrerix.presentation.MainActivity
import br.com.velrerix.presentation.utils.management.download_file.DownloadFileCallback
import br.com.velrerix.projetorenovo.R
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : DownloadFileCallback {
    /**
     * Plan 1 has 3 of 4 downloads used, plan 2 is already at its limit of 3, and plan 3 has no
     * limit.
     */
    private val plans = listOf(SubscriptionPlan(1, "Basic", 4, 3), SubscriptionPlan(2, "Pro", 3, 3), SubscriptionPlan(3, "Free", null, 9))
    private val link = Download(DownloadType.LINK, DownloadFile("a.com"), plans)
    private val heard = mutableListOf<String>()

    override fun downloadStarted() { heard += "started" }

    override fun downloadCompleted() { heard += "completed" }

    @After
    fun tearDown() = stopKoin()

    private fun show(download: Download = link, listen: Boolean = false): DownloadLimitFragment {
        // With listen, the extra is null, so MainActivity shows nothing and the only fragment is
        // the one this test shows with itself as callback.
        val intent = Intent().putExtra("DOWNLOAD", download.takeIf { !listen })
        val manager = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().supportFragmentManager
        if (listen) DownloadLimitFragment.create(download, this).show(manager, null)
        idle()
        return manager.fragments.single() as DownloadLimitFragment
    }

    private fun idle() = Shadows.shadowOf(getMainLooper()).idle()

    /**
     * Always runs 300 rounds of idling and sleeps 9 ms while the condition is false; it never
     * fails by itself.
     */
    private fun await(done: () -> Boolean) = repeat(300) { if (!done()) Thread.sleep(9); idle() }

    private fun <T : View> DownloadLimitFragment.find(id: Int) = requireView().findViewById<T>(id)

    private fun DownloadLimitFragment.click() = find<Button>(R.id.downloadButton).apply { performClick() }

    /**
     * Clicks download, waits for the dialog to go away, and returns the activity it started.
     */
    private fun DownloadLimitFragment.opened(): Intent {
        click()
        await { !isAdded }
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun opensWithFirstPlan() {
        val fragment = show()
        val group = fragment.find<RadioGroup>(R.id.plansRadioGroup)
        assertEquals("Pro", group.findViewById<RadioButton>(2).text)
        assertEquals(1, group.checkedRadioButtonId)
        // Expects 3 downloads against a limit of 4 to show as 75.
        assertEquals(75, fragment.find<ProgressBar>(R.id.progress).progress)
    }

    @Test
    fun choosingPlanMovesProgress() {
        val fragment = show()
        fragment.find<RadioGroup>(R.id.plansRadioGroup).check(2)
        // Plan 2 at 3 of 3 shows 100; plan 3 has no limit and shows 0.
        assertEquals(100, fragment.find<ProgressBar>(R.id.progress).progress)
        fragment.find<RadioGroup>(R.id.plansRadioGroup).check(3)
        assertEquals(0, fragment.find<ProgressBar>(R.id.progress).progress)
    }

    @Test
    fun downloadsFile() {
        val source = File.createTempFile("plan", ".txt").apply { writeText("data") }
        val fragment = show(Download(DownloadType.FILE, DownloadFile(source.toURI().toString()), plans), true)
        val button = fragment.click()
        // Right after the click, the button shows the downloading text and stops taking clicks.
        assertEquals(button.context.getString(R.string.download_detail_button_text_downloading), button.text)
        assertFalse(button.isClickable)
        await { !fragment.isAdded }
        assertEquals(listOf("started", "completed"), heard)
        assertFalse(fragment.isAdded)
        assertEquals(button.context.getString(R.string.download_file_label), button.text)
        // The copy lands under Downloads/ in the app's external files, named by the source's last
        // path segment.
        assertEquals("data", File(button.context.getExternalFilesDir(null), "Downloads/" + source.name).readText())
    }

    @Test
    fun opensLink() {
        val intent = show(link.copy(file = DownloadFile("http://b.com"))).opened()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://b.com", intent.dataString)
    }

    @Test
    fun refusalShowsMessage() {
        val fragment = show()
        fragment.find<RadioGroup>(R.id.plansRadioGroup).check(2)
        val button = fragment.click()
        await { button.isClickable }
        // RemoteDownloadRepository starts plan 2 at its 3 downloads and fails the 3 < 3 check, so
        // the toast shows that error's message.
        assertEquals("Limit of Pro reached", ShadowToast.getTextOfLatestToast())
        assertEquals(fragment.getString(R.string.download_file_label), button.text)
    }

    @Test
    fun setDownloadChangesNextRequest() {
        val fragment = show(link.copy(file = DownloadFile("http://b.com")))
        fragment.setDownload(link)
        // The Download set after showing is used, and the scheme-less a.com is expected to open as
        // https.
        assertEquals("https://a.com", fragment.opened().dataString)
    }

    @Test
    fun cancelTellsNothingThenCompletes() {
        val fragment = show(link, true)
        fragment.dialog!!.cancel()
        idle()
        // Cancelling should tell the callback nothing, while a later completion is still passed
        // on.
        fragment.downloadCompleted()
        assertEquals(listOf("completed"), heard)
    }
}

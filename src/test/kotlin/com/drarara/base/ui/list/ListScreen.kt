package com.drarara.base.ui.list

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.paging.PagingDataAdapter
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.Transaction
import com.drarara.data.type.FileType
import com.drarara.data.type.UploadState
import com.drarara.kit.ui.MainActivity
import com.drarara.test.AppSession
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** Test support: the app started on its main screen, its list fragments, rows and local rows. */
internal class ListScreen {
    val app = RuntimeEnvironment.getApplication()
    val db: AppDatabase get() = AppDatabase.getInstance(app)
    val activity = AppSession.startApp().requireActivity() as MainActivity

    init {
        // Each list stores and shows its own answer: wait for the to-do and uploaded lists both.
        AppSession.waitFor {
            listOf(com.drarara.data.type.TransactionType.TODO, com.drarara.data.type.TransactionType.UPLOADED).all { shown(it).isNotEmpty() }
        }
    }

    val nav: NavController get() = Navigation.findNavController(activity, com.drarara.kit.R.id.fragmentContainerView)

    /** The list fragment showing [list] (a TransactionType or an UploadState). */
    fun list(list: Any): ListFragment = fragments(activity.supportFragmentManager.fragments).filterIsInstance<ListFragment>()
        .first { it.view != null && it.requireArguments().let { a -> (a.get("key_transaction_type") ?: a.get("key_upload_state")) == list } }

    private fun fragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** The transaction numbers that [list]'s adapter holds, in order. */
    fun shown(list: Any): List<String> =
        ((list(list).view as RefreshLayout).recyclerView.adapter as PagingDataAdapter<*, *>).snapshot().items.map {
            (it as? TransactionAndFileModel)?.todo?.transactionNo ?: (it as Transaction).transactionNo
        }

    /** The row of [list] bound to transaction [no] (its number shows as text unless it is a placeholder). */
    fun row(list: Any, no: String): View {
        var row: View? = null
        AppSession.waitFor {
            val recycler = (list(list).view as RefreshLayout).recyclerView
            recycler.scrollToPosition(shown(list).indexOf(no))
            row = (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .firstOrNull { recycler.getChildAdapterPosition(it) == shown(list).indexOf(no) }
            row != null
        }
        return row!!
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    fun local(no: String): TransactionEntity? = runBlocking { db.transactionDao().queryByTransactionNo("A0001", no) }

    /** Gives transaction [no] a recording on disk (video, thumbnail, tips file) and the state [state]. */
    fun record(no: String, state: UploadState = UploadState.NOT_UPLOAD): TransactionFileEntity {
        val id = local(no)!!.id
        val dir = File(app.filesDir, "video").apply { mkdirs() }
        val files = listOf("$no.mp4", "$no.jpg", "$no.json").map { File(dir, it).apply { writeBytes(ByteArray(2048)) } }
        files[1].outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val file = TransactionFileEntity(
            "file-$no", id, "$no.mp4", files[1].path, FileType.VIDEO, 1_714_000_000_000, 42, 2048,
            files[0].path, files[2].path, 0f, null, ""
        )
        runBlocking {
            db.transactionFileDao().insertTransactionFile(file)
            db.transactionDao().updateTransactionUploadStateById(id, state)
        }
        return file
    }

    fun close() {
        db.close()
        AppDatabase.destroyInstance()
    }
}

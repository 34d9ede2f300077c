/*
 * Lists every download task from DownloadDatabase in a RecyclerView, newest first. It fills the
 * list once in onCreate, then re-reads the whole table each time the repository's status or
 * progress flow emits. Collection runs in lifecycleScope until the activity is destroyed.
 * TaskAdapter replaces its list as a whole and redraws every row.
 */
package com.norvovia.videoCache.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.R
import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import database.DownloadStatus
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import repository.DownloadRepository

/**
 * 下载列表：全部视频下载任务及其状态、进度，任务有变化时刷新
 */
class DownloadActivity : AppCompatActivity() {

    private val adapter = TaskAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        findViewById<RecyclerView>(R.id.rv_downloads).apply {
            layoutManager = LinearLayoutManager(this@DownloadActivity)
            adapter = this@DownloadActivity.adapter
        }
        val db = DownloadDatabase.getInstance(this)
        val repository = DownloadRepository.getInstance(db)
        // Initial fill, so rows appear before any flow emits.
        adapter.submit(db.getAllTasks())
        lifecycleScope.launch {
            // merge interleaves both flows, and every emission triggers a full query rather than
            // applying the emitted value.
            merge(repository.statusFlow(), repository.progressFlow()).collect { adapter.submit(db.getAllTasks()) }
        }
    }

    private class TaskAdapter : RecyclerView.Adapter<TaskAdapter.Holder>() {

        private var tasks: List<DownloadTask> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_title)
            val status: TextView = view.findViewById(R.id.tv_status)
            val size: TextView = view.findViewById(R.id.tv_size)
            val progress: ProgressBar = view.findViewById(R.id.pb_progress)
        }

        fun submit(list: List<DownloadTask>) {
            tasks = list
            // Full redraw, with no per-item diffing.
            notifyDataSetChanged()
        }

        override fun getItemCount() = tasks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_task, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val task = tasks[position]
            val context = holder.itemView.context
            // An empty title falls back to the live room name.
            holder.title.text = task.title.ifEmpty { task.liveName }
            // Indexed by ordinal, so R.array.download_status_names must list the names in
            // DownloadStatus declaration order.
            holder.status.text = context.resources.getStringArray(R.array.download_status_names)[task.status.ordinal]
            // Completed tasks get one color and downloading tasks blue, and every other status
            // uses the pause color.
            holder.status.setTextColor(
                context.getColor(
                    when (task.status) {
                        DownloadStatus.COMPLETED -> R.color.download_complete
                        DownloadStatus.DOWNLOADING -> R.color.download_status_blue
                        else -> R.color.download_pause
                    }
                )
            )
            holder.size.text = "${task.formattedDownloadedSize}/${task.formattedTotalSize}"
            // Percent of bytes: 512 of 2048 gives 512*100/2048 = 25. An unknown total of 0 shows 0
            // instead of dividing by zero.
            holder.progress.progress =
                if (task.totalSize > 0) (task.downloadedSize * 100 / task.totalSize).toInt() else 0
        }
    }
}

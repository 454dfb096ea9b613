/*
 * Renders a mixed list of title, subtitle and button rows and hands a tapped button's data to the
 * listener. For each position, getItemViewType maps the element's class to a type code.
 * onCreateViewHolder turns that code into an inflated layout and matching holder, and
 * onBindViewHolder casts the element back to that holder's item class.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters.tools_adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

/**
 * dataList may hold only AdapterTitle, AdapterSubtitle or AdapterButton elements, and any other
 * element throws once its position is laid out.
 */
class ToolsAdapter(val dataList: List<Any>, val listener: (AdapterButton) -> Unit
) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {
    companion object {
        /**
         * These codes only need to be distinct. getItemViewType produces them and
         * onCreateViewHolder reads them.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_SUBTITLE = 1
        private const val TYPE_BUTTON = 2
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder<*> {
        if (viewType == TYPE_TITLE) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_title, parent, false
            )

            return TitleViewHolder(itemView)
        } else if (viewType == TYPE_SUBTITLE) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_subtitle, parent, false
            )

            return SubtitleViewHolder(itemView)
        } else if (viewType == TYPE_BUTTON) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_button, parent, false
            )

            return ButtonViewHolder(itemView)
        } else {
            // getItemViewType already throws for unknown elements, so this branch only catches a
            // view type that came from somewhere else.
            throw IllegalArgumentException("Invalid data type")
        }
    }

    @Suppress("UnknownNullness")
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val data = dataList[position]

        // The holder class follows from the type code of the element at the same position, so each
        // cast matches while dataList stays unchanged. For example, an AdapterButton at position 2
        // gives TYPE_BUTTON, which gives a ButtonViewHolder, and the cast to AdapterButton then
        // succeeds.
        when (holder) {
            is TitleViewHolder -> holder.bind(data as AdapterTitle)
            is SubtitleViewHolder -> holder.bind(data as AdapterSubtitle)
            is ButtonViewHolder -> holder.bind(data as AdapterButton)
            else -> throw IllegalArgumentException("Invalid Holder type at: $position")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = dataList[position]

        return when (data) {
            is AdapterTitle -> TYPE_TITLE
            is AdapterSubtitle -> TYPE_SUBTITLE
            is AdapterButton -> TYPE_BUTTON
            else -> throw IllegalArgumentException("Invalid data type at: $position")
        }
    }

    override fun getItemCount(): Int = dataList.size

    inner class TitleViewHolder(view: View) :
        BaseViewHolder<AdapterTitle>(view) {
        override fun bind(titleData: AdapterTitle) {
            itemView.findViewById<TextView>(R.id.tvToolsTitle).text = titleData.title
        }
    }

    inner class SubtitleViewHolder(view: View) :
        BaseViewHolder<AdapterSubtitle>(view) {
        override fun bind(subtitleData: AdapterSubtitle) {
            itemView.findViewById<TextView>(R.id.tvToolsSubtitle).text = subtitleData.subtitle
        }
    }

    inner class ButtonViewHolder(view: View) :
        BaseViewHolder<AdapterButton>(view) {
        override fun bind(buttonData: AdapterButton) {
            itemView.findViewById<TextView>(R.id.tvButtonName).text = buttonData.buttonText
            // The listener is reset on each bind, so a recycled row passes on the button it
            // currently shows.
            itemView.setOnClickListener {listener(buttonData)  }
        }
    }
}

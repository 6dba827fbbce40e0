package com.example.unitv.adapters

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.FavoritesManager

class CanalAdapter(
    private var canais: List<LiveStream>,
    private val onCanalClick: (LiveStream) -> Unit,
    // Callback para avisar quando houve mudança de favorito
    private val onFavoriteToggled: ((LiveStream, Boolean) -> Unit)? = null
) : RecyclerView.Adapter<CanalAdapter.ViewHolder>() {

    /**
     * Selection is kept by position. updateData remaps it by stream id when the list changes.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    init {
        // Stable ids come from streamId, so each streamId must be unique within the list for
        // animations and focus to follow the right row.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = canais[position].streamId.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_canal, parent, false)
        // Garantindo que o item aceite foco para navegação por D-Pad
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // Up from an item goes to the view whose id name is "recyclerCanais", found by name at
        // runtime. The lookup gives 0 when no such id exists, and then the default focus search
        // applies.
        val upId = view.resources.getIdentifier("recyclerCanais", "id", view.context.packageName)
        if (upId != 0) {
            view.nextFocusUpId = upId
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val canal = canais[position]
        holder.nomeCanal.text = canal.name
        holder.categoriaCanal.text = "Categoria ID: ${canal.categoryId}"
        Glide.with(holder.itemView.context)
            .load(canal.streamIcon)
            .placeholder(R.drawable.logo_placeholder).error(R.drawable.logo_placeholder)
            .into(holder.logoCanal)

        // Seleção e foco (feedback visual)
        holder.itemView.isSelected = position == selectedPosition
        // The listener is set again on every full bind. Losing focus scales the row back to 1.0.
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
            }
        }

        // efeito visual para favoritos (atualize ícone se estiver favoritado).
        holder.favIcon?.let { icon ->
            val isFav = FavoritesManager.isFavoriteLive(holder.itemView.context, canal.streamId.toString())
            icon.visibility = if (isFav) View.VISIBLE else View.GONE
            // Use contentDescription para acessibilidade quando cada item representa um canal favorito/desfavoritado
            icon.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
        }
    }

    // Bind parcial: atualiza apenas ícone de favorito sem reexecutar tudo
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the "fav_changed" payload takes this short path, which skips the Glide reload. An
        // empty or other payload falls through to the full bind.
        if (payloads.isNotEmpty() && payloads.contains("fav_changed")) {
            val canal = canais[position]
            holder.favIcon?.let { icon ->
                val isFav = FavoritesManager.isFavoriteLive(holder.itemView.context, canal.streamId.toString())
                icon.visibility = if (isFav) View.VISIBLE else View.GONE
                icon.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
            }
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    // Função auxiliar para gerenciar a troca de seleção
    private fun handleSelection(position: Int) {
        val previousSelected = selectedPosition
        selectedPosition = position

        // Both the old and the new row are rebound so only one shows as selected. The old row is
        // skipped when nothing was selected.
        if (previousSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelected)
        }
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount() = canais.size

    fun updateData(newCanais: List<LiveStream>) {
        // Usa DiffUtil para animar inserções/remoções sem piscar a lista inteira
        val oldList = canais
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size
            override fun getNewListSize(): Int = newCanais.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].streamId == newCanais[newItemPosition].streamId

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newCanais[newItemPosition]
        }

        // Captura o id do item atualmente selecionado (se houver) antes de trocar os dados
        val prevSelectedId: Int? = oldList.getOrNull(selectedPosition)?.streamId

        // Calcula o diff contra a lista antiga, depois troca os dados e aplica os updates
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // canais is swapped before dispatchUpdatesTo so the rebinds it triggers read the new list.
        // areContentsTheSame relies on LiveStream equality.
        canais = newCanais

        // Restaura seleção por id (segue o item após rearranjos)
        if (prevSelectedId != null) {
            // If the selected stream is gone from the new list, the selection is cleared.
            val idx = newCanais.indexOfFirst { it.streamId == prevSelectedId }
            selectedPosition = if (idx >= 0) idx else RecyclerView.NO_POSITION
        } else {
            selectedPosition = RecyclerView.NO_POSITION
        }

        // Aplica atualizações incrementais entre listas
        diffResult.dispatchUpdatesTo(this)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nomeCanal: TextView = itemView.findViewById(R.id.txtNomeCanalItem)
        val logoCanal: ImageView = itemView.findViewById(R.id.imgLogoCanal)
        val categoriaCanal: TextView = itemView.findViewById(R.id.txtCategoriaCanal)

        // recupera o ícone de favorito para atualizar em tempo real
        val favIcon: ImageView? = itemView.findViewById(R.id.imgFav)

        init {
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            val upId = itemView.resources.getIdentifier("recyclerCanais", "id", itemView.context.packageName)
            if (upId != 0) {
                itemView.nextFocusUpId = upId
            }

            // Implementa clique curto para abrir/reproduzir o canal
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or laid out.
                // Clicks in that window are ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    handleSelection(adapterPosition)
                    onCanalClick(canais[adapterPosition])
                    // Restaura foco após operações de clique
                    itemView.post { itemView.requestFocus() }
                }
            }

            // Long-click marca/desmarca favorito, toast e atualiza UI do item
            itemView.setOnLongClickListener {
                val pos = adapterPosition
                // A long press on a detached row is still consumed, so no click follows.
                if (pos == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                // Feedback tátil simples
                itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                val ctx = itemView.context
                val canal = canais[pos]
                val idStr = canal.streamId.toString()
                val isFav = FavoritesManager.isFavoriteLive(ctx, idStr)
                if (isFav) {
                    FavoritesManager.removeFavoriteLive(ctx, idStr)
                    Toast.makeText(ctx, "Removido dos favoritos: ${canal.name}", Toast.LENGTH_SHORT).show()
                    // Notifica o callback de favoritos
                    onFavoriteToggled?.invoke(canal, false)
                } else {
                    FavoritesManager.addFavoriteLive(ctx, idStr)
                    Toast.makeText(ctx, "Adicionado aos favoritos: ${canal.name}", Toast.LENGTH_SHORT).show()
                    onFavoriteToggled?.invoke(canal, true)
                }
                // Atualiza apenas o ícone do item
                notifyItemChanged(pos, "fav_changed")
                // Returning true consumes the press, so the short click does not also open the
                // channel.
                true
            }
        }
    }
}

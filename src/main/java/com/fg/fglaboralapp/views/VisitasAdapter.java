/*
 * Feeds a RecyclerView a list of Visita in which each item is either a date header row or a visit
 * row, decided by its getHeader() value. getItemViewType passes that value on as the view type,
 * onCreateViewHolder inflates the matching layout, and ViewHolder.bind fills only the views of
 * that kind of row. A click reaches the OnItemClickListener only for visit rows. The adapter keeps
 * the list it is given rather than a copy of it.
 */
package com.fg.fglaboralapp.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg.fglaboralapp.R;
import com.fg.fglaboralapp.models.Visita;

import java.util.List;

import me.grantland.widget.AutofitHelper;

public class VisitasAdapter extends RecyclerView.Adapter<VisitasAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Visita visita);
    }

    /**
     * These must match the values Visita.getHeader() returns, because that value is used directly
     * as the view type.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_HEADER = 1;

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getHeader();
    }

    private final List<Visita> items;
    private final OnItemClickListener listener;

    public VisitasAdapter(List<Visita> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        if (viewType == ITEM_TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fecha_list_item, viewGroup, false);
        } else if (viewType == ITEM_TYPE_NORMAL) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.visitas_list_item, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the views of both layouts on every row; findViewById gives null for the ones the
     * inflated layout lacks, which is why bind touches only the views of its own row kind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNroVisita;
        private TextView tvPrestadora;
        private TextView tvPaciente;
        private TextView tvDomicilio;
        private ImageView imgFg;
        private ImageView imgAuto;
        private TextView tvFechaActual;

        public ViewHolder(View v) {
            super(v);
            tvNroVisita = v.findViewById(R.id.nroVisita);
            tvPrestadora = v.findViewById(R.id.prestadora);
            tvPaciente = v.findViewById(R.id.paciente);
            tvDomicilio = v.findViewById(R.id.domicilio);
            imgFg = v.findViewById(R.id.imagenFg);
            imgAuto = v.findViewById(R.id.autoFg);
            tvFechaActual = v.findViewById(R.id.fechaActual);
            // Only the visit layout has the address view, so autofit, which shrinks the text to
            // fit the view, is set up just there.
            if (tvDomicilio != null)
                AutofitHelper.create(tvDomicilio);
        }

        public void bind(final Visita visita, final OnItemClickListener listener) {

            if (visita.getHeader() == ITEM_TYPE_HEADER) {
                tvFechaActual.setText(visita.getFechaHora().trim());
            } else if (visita.getHeader() == ITEM_TYPE_NORMAL) {
                tvNroVisita.setText(Integer.toString(visita.getCodigo()));
                tvPrestadora.setText(visita.getPrestador().trim());
                tvPaciente.setText("Paciente: " + visita.getPaciente().trim());

                // Builds "calle numero pisoDepto - localidad"; with calle "A", numero 12, an empty
                // pisoDepto and localidad "B" it gives "A 12  - B", since trim removes only the
                // outer spaces.
                String domicilio = visita.getDomicilio().getCalle() + " " + visita.getDomicilio().getNumero() + " " + visita.getDomicilio().getPisoDepto() + " - " + visita.getDomicilio().getLocalidad();

                tvDomicilio.setText(domicilio.trim());
            }
            // Set again on every bind because holders are reused for other positions; header rows
            // get it too, but the check below ignores them.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (visita != null && visita.getHeader() == ITEM_TYPE_NORMAL) {
                        listener.onItemClick(visita);
                    }
                }
            });
        }
    }
}

/*
 * Shows a pull-to-refresh list of visits that come from the host activity, which must implement
 * OnActionListener. onCreateView builds the views and calls obtenerVisitas, which asks the host
 * for request kind 1 through a fresh VisitasListener. When that listener receives a list, it
 * switches on the UI thread between the RecyclerView and an empty-state image and text.
 * Pull-to-refresh, a resume after a pause, and updateVista (which takes a list that is already
 * loaded) all end in the same display logic. Taps on rows whose header value is 0 go back to the
 * host through onVisitaClicked.
 */
package com.fg.fglaboralapp;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.fg.fglaboralapp.views.VisitasAdapter;
import com.fg.fglaboralapp.views.VisitasListener;

import java.util.List;

/**
 * onAttach must run before onCreateView, because obtenerVisitas calls the host listener that
 * onAttach stores.
 */
public class VisitasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private OnActionListener onActionListener;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private SwipeRefreshLayout swipeLayout;
    private List<Visita> visitasList;
    private RelativeLayout relVisitas;
    private ImageView imgNoData;
    private TextView tvNoData;
    private TextView lastGet;
    private boolean errorVisitas;

    /**
     * Written only by updateVista, which resets it to false on each non-null call before scanning
     * the list.
     */
    boolean hayVisitasUpdt=false;

    String textoBusqueda="";

    /**
     * Set in onPause and cleared at the start of every obtenerVisitas call, so onResume reloads
     * only after the fragment has really been paused.
     */
    private boolean actualizar;

    int firstEntry;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visitas, container, false);
        setHasOptionsMenu(true);

        errorVisitas=false;

        getActivity().setTitle("Pendientes");

        swipeLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent));

        firstEntry=0;
        relVisitas=rootView.findViewById(R.id.rel_visitas);
        imgNoData = rootView.findViewById(R.id.img_nodata);
        tvNoData = rootView.findViewById(R.id.tv_nodata);
        recycler = rootView.findViewById(R.id.listVisitas);
        lastGet = rootView.findViewById(R.id.fechaGet);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler.setLayoutManager(lManager);

        // The load starts only after every view field above is assigned, because the callback may
        // write to those fields.
        obtenerVisitas();
        firstEntry=1;
        return rootView;
    }

    /**
     * Clears actualizar and hands the host a new listener. Only the List overload of OnFinished
     * reacts; the boolean and Location overloads do nothing here. Because each call builds a new
     * listener, hayVisitas starts as false for every request.
     */
    public void obtenerVisitas(){
        actualizar=false;
        onActionListener.onVisitasRequest(1, new VisitasListener() {
            boolean hayVisitas=false;
            @Override
            public void OnFinished(boolean exito) {

            }

            @Override
            public void OnFinished(List<Visita> visitas) {
                // The list is stored before the activity check, so even a result that is dropped
                // still replaces visitasList.
                visitasList=visitas;
                // Only entries with a positive internal code count as actual visits
                for(Visita v : visitas){
                    // For internal codes 0, 0 and 57, the loop stops at 57 with hayVisitas true.
                    // If no code is above 0, the empty state is shown even though the list has
                    // entries.
                    if(v.getCodigoInterno()>0){
                        hayVisitas=true;
                        break;
                    }
                }


                // View changes are posted to the UI thread. A result that arrives after the
                // fragment left its host is dropped.
                if(getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // Shows the last-fetch text saved in shared preferences, or "No
                        // disponible" when nothing is saved.
                        if(ManageSharedPreferences.getLastGet(getContext())!=null){
                            lastGet.setText(ManageSharedPreferences.getLastGet(getContext()));
                        }else{
                            lastGet.setText("No disponible");
                        }

                        if(!hayVisitas){
                            // INVISIBLE hides the recycler but keeps its layout space while the
                            // no-data image and text are shown on a white background.
                            relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                            imgNoData.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.INVISIBLE);
                        }else{
                            relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                            recycler.setVisibility(View.VISIBLE);
                            imgNoData.setVisibility(View.INVISIBLE);
                            tvNoData.setVisibility(View.INVISIBLE);
                            // A new adapter is built for every result instead of the old one being
                            // updated.
                            recycler.setAdapter(new VisitasAdapter(visitasList, new VisitasAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(Visita visita) {
                                    if(visita!=null){
                                        // Only rows with header 0 reach the host; taps on null
                                        // items or on rows with any other header value are
                                        // ignored.
                                        if(visita.getHeader()==0){
                                            onActionListener.onVisitaClicked(visita);
                                        }
                                    }

                                }
                            }));
                        }
                    }
                });
            }

            @Override
            public void OnFinished(Location location) {

            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnActionListener.
        onActionListener = (OnActionListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onRefresh() {
        firstEntry=0;
        obtenerVisitas();
        // The spinner is hidden as soon as the request is handed to the host, not when the results
        // arrive.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        actualizar=true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // After creation, the load in onCreateView has already cleared the flag, so the first
        // resume does not fetch a second time.
        if(actualizar){
            obtenerVisitas();
        }
        super.onResume();
    }

    /**
     * Redraws from a list the caller supplies, without asking the host; a null list leaves the
     * views unchanged. The list is shown but not stored in visitasList, and the same positive-code
     * test decides between the list and the empty state.
     */
    public void updateVista(List<Visita> visitas){
        if(visitas!=null){
            hayVisitasUpdt=false;
            for(Visita v : visitas){
                if(v.getCodigoInterno()>0){
                    hayVisitasUpdt=true;
                    break;
                }
            }
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(ManageSharedPreferences.getLastGet(getContext())!=null){
                        lastGet.setText(ManageSharedPreferences.getLastGet(getContext()));
                    }else{
                        lastGet.setText("No disponible");
                    }

                    if(!hayVisitasUpdt){
                        relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                        imgNoData.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.INVISIBLE);
                    }else{
                        relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                        recycler.setVisibility(View.VISIBLE);
                        imgNoData.setVisibility(View.INVISIBLE);
                        tvNoData.setVisibility(View.INVISIBLE);
                        recycler.setAdapter(new VisitasAdapter(visitas, new VisitasAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Visita visita) {
                                if(visita!=null){
                                    if(visita.getHeader()==0){
                                        onActionListener.onVisitaClicked(visita);
                                    }
                                }

                            }
                        }));
                    }
                }
            });
        }

    }

}

/*
 * Lists visits in a RecyclerView with pull-to-refresh, a menu action to synchronize, and an
 * empty-state image and text. The host activity, cast to OnActionListener in onAttach, supplies
 * the data: obtenerVisitas asks it for visits with category 3, the menu item asks it to
 * synchronize, and updateVista lets it push a list directly. Each path ends in the same rendering
 * on the UI thread: an empty list shows the no-data views, a non-empty one gets a new
 * VisitasAdapter whose clicks go back to the host. The actualizar flag makes the list reload when
 * the fragment resumes after a pause.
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
import android.view.MenuItem;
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

public class VisitasEnviandoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set in onAttach; obtenerVisitas is first called from onCreateView, which runs after attach,
     * so the listener is available by then.
     */
    private OnActionListener onActionListener;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private List<Visita> visitasList;
    private SwipeRefreshLayout swipeLayout;
    private RelativeLayout relVisitas;
    private ImageView imgNoData;
    private TextView tvNoData;
    private TextView lastSync;
    private boolean errorVisitas;
    /**
     * True from onPause until the next obtenerVisitas; onResume reloads only when it is set, so
     * the first resume after onCreateView does not fetch twice.
     */
    private boolean actualizar;
    int firstEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enviando, container, false);
        setHasOptionsMenu(true);
        errorVisitas = false;
        swipeLayout = rootView.findViewById(R.id.swipe_refresh_layoutEnviando);
        swipeLayout.setOnRefreshListener(this);
        // The spinner cycles through the primary and accent colours of the app theme.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent));
        firstEntry = 0;

        relVisitas = rootView.findViewById(R.id.rel_visitasEnviando);
        imgNoData = rootView.findViewById(R.id.img_nodataEnviando);
        tvNoData = rootView.findViewById(R.id.tv_nodataEnviando);

        lastSync = rootView.findViewById(R.id.fechaSync);

        recycler = rootView.findViewById(R.id.listVisitasEnviando);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change;
        // the whole adapter is replaced on each load anyway.
        recycler.setHasFixedSize(true);
        // Usar un administrador para LinearLayout
        lManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler.setLayoutManager(lManager);
        // Starts the asynchronous load; the views found above must already be assigned because the
        // callback writes to them.
        obtenerVisitas();

        firstEntry = 1;

        return rootView;
    }

    /**
     * Shows the last stored sync time immediately, then requests visits from the host; the list is
     * drawn later when the host calls back with OnFinished(List). Clears actualizar so a following
     * onResume does not request again.
     */
    public void obtenerVisitas() {
        actualizar = false;
        if (ManageSharedPreferences.getLastSync(getContext()) != null) {
            lastSync.setText(ManageSharedPreferences.getLastSync(getContext()));
        } else {
            lastSync.setText("No disponible");
        }
        // The location and boolean callbacks are left empty because only the list result is used
        // here.
        onActionListener.onVisitasRequest(3, new VisitasListener() {
            @Override
            public void OnFinished(List<Visita> visitas) {
                visitasList = visitas;
                // The reply may arrive off the main thread, so view changes are posted to it; a
                // reply that arrives after the fragment left its host is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty list: white background, no-data image and text visible, list
                        // INVISIBLE so it keeps its layout space. Otherwise a grey background and
                        // the list visible.
                        if (visitasList.size() == 0) {
                            relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                            imgNoData.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.INVISIBLE);
                        } else {
                            relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                            recycler.setVisibility(View.VISIBLE);
                            imgNoData.setVisibility(View.INVISIBLE);
                            tvNoData.setVisibility(View.INVISIBLE);
                            // A new adapter is built for every result, so scroll position and
                            // previous item state are not kept between loads.
                            VisitasAdapter adapter = new VisitasAdapter(visitasList, new VisitasAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(Visita visita) {
                                    onActionListener.onVisitaClicked(visita);
                                }
                            });
                            recycler.setAdapter(adapter);
                        }
                    }
                });
            }

            @Override
            public void OnFinished(Location location) {

            }

            @Override
            public void OnFinished(boolean exito) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onActionListener = (OnActionListener) activity;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.act_bar_menu, menu);
    }

    /**
     * Returns true when the sync item is handled, so the event is consumed; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action = false;
        switch (item.getItemId()) {
            case R.id.sincVisitas:
                // Unlike obtenerVisitas, the sync time is refreshed after the reply arrives, since
                // synchronizing is what changes it.
                onActionListener.onSincronizarVisitas(new VisitasListener() {
                    @Override
                    public void OnFinished(List<Visita> visitas) {
                        visitasList = visitas;
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (visitasList.size() == 0) {
                                    relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                                    imgNoData.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                    recycler.setVisibility(View.INVISIBLE);
                                } else {
                                    relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                                    recycler.setVisibility(View.VISIBLE);
                                    imgNoData.setVisibility(View.INVISIBLE);
                                    tvNoData.setVisibility(View.INVISIBLE);
                                    VisitasAdapter adapter = new VisitasAdapter(visitasList, new VisitasAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Visita visita) {
                                            onActionListener.onVisitaClicked(visita);
                                        }
                                    });
                                    recycler.setAdapter(adapter);
                                }
                                // Read again after the sync so the label shows the time stored by
                                // the synchronization, or "No disponible" when none is stored.
                                if (ManageSharedPreferences.getLastSync(getContext()) != null) {
                                    lastSync.setText(ManageSharedPreferences.getLastSync(getContext()));
                                } else {
                                    lastSync.setText("No disponible");
                                }
                            }
                        });
                    }

                    @Override
                    public void OnFinished(Location location) {

                    }

                    @Override
                    public void OnFinished(boolean exito) {

                    }
                });
                action = true;
                break;
            default:
                action = super.onOptionsItemSelected(item);
                break;
        }
        return action;
    }

    @Override
    public void onRefresh() {
        firstEntry = 0;
        obtenerVisitas();
        // Stops the spinner as soon as the request is issued, not when the reply arrives, so the
        // list may change after the indicator disappears.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        // Marks that the list may be stale so onResume fetches it again.
        actualizar = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume only after a pause; actualizar is false on the first
        // resume because obtenerVisitas cleared it in onCreateView.
        if (actualizar) {
            obtenerVisitas();
        }
        super.onResume();
    }

    /**
     * Lets the host push a list without a request; a null list is ignored, and the same
     * empty/non-empty rendering as the callbacks runs on the UI thread, followed by a refresh of
     * the sync label.
     */
    public void updateVista(final List<Visita> visitasList) {
        if (visitasList != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visitasList.size() == 0) {
                        relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                        imgNoData.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.INVISIBLE);
                    } else {
                        relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                        recycler.setVisibility(View.VISIBLE);
                        imgNoData.setVisibility(View.INVISIBLE);
                        tvNoData.setVisibility(View.INVISIBLE);
                        VisitasAdapter adapter = new VisitasAdapter(visitasList, new VisitasAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Visita visita) {
                                onActionListener.onVisitaClicked(visita);
                            }
                        });
                        recycler.setAdapter(adapter);
                    }
                    if (ManageSharedPreferences.getLastSync(getContext()) != null) {
                        lastSync.setText(ManageSharedPreferences.getLastSync(getContext()));
                    } else {
                        lastSync.setText("No disponible");
                    }
                }
            });
        }
    }

}

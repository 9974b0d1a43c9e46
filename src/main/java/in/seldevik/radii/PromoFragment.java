/*
 * Inflates the promo layout, looks up its four label views and gives each of them the same bold
 * typeface, loaded from the app's assets, before returning the view to the framework.
 */
package in.seldevik.radii;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class PromoFragment extends Fragment {

    TextView roto360Label,rotogearsLabel,tymometerLabel,timetunerLabel;
    View marginView;
    ScrollView promoContainer;
    Typeface promoTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // A new Typeface is built from the asset file on every onCreateView. getActivity() is
        // non-null here because the fragment is attached while its view is being created.
        promoTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Bold.ttf");

        View view = inflater.inflate(R.layout.fragment_promo, container, false);

        roto360Label = view.findViewById(R.id.roto_360_label);
        rotogearsLabel = view.findViewById(R.id.rotogears_label);
        tymometerLabel = view.findViewById(R.id.tymometer_label);
        timetunerLabel = view.findViewById(R.id.timetuner_label);

        roto360Label.setTypeface(promoTypeface);
        rotogearsLabel.setTypeface(promoTypeface);
        timetunerLabel.setTypeface(promoTypeface);
        tymometerLabel.setTypeface(promoTypeface);

        marginView = view.findViewById(R.id.margin_view);

        promoContainer = view.findViewById(R.id.promo_container);

        return view;
    }
}

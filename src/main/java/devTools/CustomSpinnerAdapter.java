/*
 * Adapts a JSONArray of objects into spinner rows, reading the label from one configurable key and
 * the id from another. Each row view is inflated once and then reused. It gets a fixed asset font,
 * shows the label with escaped quotes restored, and is colored by its id. The id is set as the tag
 * of the row's container, so callers can read the chosen value from the view.
 */
package devTools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talnonor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private JSONArray rows;
    private Context activity;
    private Typeface font;
    private String idField;
    private String valField;

    /**
     * Keys are stored as given; if a row lacks one, getView logs the JSON error and skips the
     * remaining updates for that row.
     */
    public CustomSpinnerAdapter(Context context, JSONArray rows, String pIdField, String pValField) {
        this.rows = rows;
        activity = context;

        font = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        idField = pIdField;
        valField = pValField;
    }

    public int getCount() {
        return rows.length();
    }

    /**
     * Returns the row object, or null after logging when the position does not hold a JSON object.
     */
    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = rows.getJSONObject(position);
        } catch (JSONException e) {
            Log.e("error", e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Ids are just positions; the real id travels in the row view's tag.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Inflates only when the spinner offers no recycled row, so the text, color and tag below
        // are set again on every call.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.custom_spinner_item_text, parent, false);
        }

        TextView spinnerText = (TextView) row.findViewById(R.id.text1);
        spinnerText.setTypeface(font);
        LinearLayout spinnerElement = (LinearLayout) row.findViewById(R.id.spinnerElement);

        try {
            // The regexes remove a backslash before quotes, e.g. It\'s becomes It's and \"A\"
            // becomes "A".
            spinnerText.setText(rows.getJSONObject(position).getString(valField).replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\""));
            // Rows whose id is the string "0" get the subMenuGray color; all others get
            // talnonorGray.
            if (rows.getJSONObject(position).getString(idField).equals("0"))
                spinnerText.setTextColor(activity.getResources().getColor(R.color.subMenuGray));
            else
                spinnerText.setTextColor(activity.getResources().getColor(R.color.talnonorGray));
            spinnerElement.setTag(rows.getJSONObject(position).getString(idField));
        } catch (JSONException e) {
            Log.e("error", e.getMessage());
        }

        return row;
    }

}

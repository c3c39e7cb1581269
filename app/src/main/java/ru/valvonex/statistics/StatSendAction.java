/*
 * Describes one statistics request as a persistable task: the constructor folds the parameters
 * into the address, getKey names the task by that address, and execute loads it once over HTTP and
 * reports success as a boolean.
 */
package ru.valvonex.statistics;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.logging.L;
import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.tools.persisttask.PersistTask;

/** A statistics pixel to send (a GET of its address, with the parameters given), kept until it is sent. */
public class StatSendAction extends BaseValue implements PersistTask {
    @Value
    public String url;

    public StatSendAction() {
    }

    /**
     * With no parameters the address is kept verbatim; otherwise each pair is appended, encoded,
     * after any query it already has, so {a: 1} on an address with no query adds ?a=1.
     */
    public StatSendAction(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            this.url = url;
        } else {
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            this.url = builder.build().toString();
        }
    }

    @Override
    public String getKey() {
        return "stat:" + url;
    }

    @Override
    public boolean execute() {
        try {
            IviHttpRequester.loadUrl(url);
            return true;
        } catch (IOException e) {
            L.e(e);
            return false;
        }
    }
}

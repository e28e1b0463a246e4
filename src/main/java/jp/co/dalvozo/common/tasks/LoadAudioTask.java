/*
 * Wraps a single path in a one-element list of MrswAudioComponents and hands it to a listener.
 * doInBackground calls loadAudio, which builds the list; onPostExecute then passes it through
 * deliverResult to the listener's onPrepared. Both steps are protected, so subclasses can replace
 * them.
 */
package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import jp.co.dalvozo.common.components.internal.MrswAudioComponents;

public class LoadAudioTask extends AsyncTask<Void, Void, List<MrswAudioComponents>> {

	public interface EventListener {
		void onPrepared(List<MrswAudioComponents> idref);
	}

	private String path = null;
	private EventListener listener;

	/**
	 * Creates a new instance of the {@link LoadAudioTask}
	 *
	 * @param listener event handler
	 * @param path the path to load as the key
	 */
	public LoadAudioTask(EventListener listener, String path) {
		super();
		this.listener = listener;
		this.path = path;
	}

	private static List<MrswAudioComponents> buildAudioList(String path) {
		List<MrswAudioComponents> list = new LinkedList<MrswAudioComponents>();
		// Each list holds exactly this one entry, built from the path given to the constructor.
		list.add(new MrswAudioComponents(1, "", path));
		return list;
	}

	protected List<MrswAudioComponents> loadAudio(Void... params) {
		return buildAudioList(path);
	}

	@Override
	protected List<MrswAudioComponents> doInBackground(Void... params) {
		return loadAudio(params);
	}

	@Override
	protected void onPostExecute(List<MrswAudioComponents> result) {
		deliverResult(result);
	}

	protected void deliverResult(List<MrswAudioComponents> result) {
		// The listener is called with no null check, so the task needs a non-null listener.
		listener.onPrepared(result);
	}

}

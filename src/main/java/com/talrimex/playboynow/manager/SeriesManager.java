package com.talrimex.playboynow.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.dto.SeriesDTO;

import org.json.JSONObject;

/**
 * Manager class for handling series (phelix) content
 * 
 */
public class SeriesManager extends APIManager {

	/** Singleton instance for the SeriesManager */
	private static SeriesManager instance = null;

	/**
	 * Context captured by the first getInstance call; every later caller gets the instance holding
	 * this context.
	 */
	private Context context;

	/** DTO for the list of all series */
	private SeriesDTO menuSeriesListDTO;

	/** Contains list of all phelix videos to be shown under series */
	private ContentDTO seriesContent;

	/** DTO containing data regarding series for search screen */
	private SeriesDTO searchPopularSeriesDTO;

	public static final String EMPTY_SERIES_ID = "";
	
	/**
	 * Standard constructor
	 */
	public SeriesManager(Context context) {
		this.context = context;
	}

	/**
	 * Create singleton instance if one is currently null
	 * 
	 * @return instance of SeriesManager
	 */
	public static SeriesManager getInstance(Context context) {
		// Not synchronized, and the context passed on later calls is ignored once an instance
		// exists.
		if (instance == null) {
			instance = new SeriesManager(context);
		}
		return instance;
	}

	/**
	 * getter for the DTO of all series
	 */
	public SeriesDTO getMenuSeriesListDTO() {
		return menuSeriesListDTO;
	}

	/**
	 * setter for the DTO of all series
	 */
	public void setMenuSeriesListDTO(SeriesDTO menuSeriesListDTO) {
		this.menuSeriesListDTO = menuSeriesListDTO;
	}

	/**
	 * getter for the content for individual series
	 */
	public ContentDTO getSeriesContent() {
		return seriesContent;
	}

	/**
	 * setter for the content for individual series
	 */
	public void setSeriesContent(ContentDTO seriesContent) {
		this.seriesContent = seriesContent;
	}

	public SeriesDTO getSearchPopularSeriesDTO() {
		return searchPopularSeriesDTO;
	}

	public void setSearchPopularSeriesDTO(SeriesDTO searchPopularSeriesDTO) {
		this.searchPopularSeriesDTO = searchPopularSeriesDTO;
	}

	/**
	 * A custom listener which lets away class know if a series API request
	 * succeeded or failed.
	 * 
	 */
	public interface SeriesListener {
		/**
		 * Called when series-type response succeeded.
		 * 
		 * @param response
		 *            Response received from the server request.
		 */
		public void success(JSONObject response);

		/**
		 * Called when series-type response failed.
		 * 
		 * @param error
		 *            Error thrown in response
		 */
		public void failed(VolleyError error);
	}

	/**
	 * Retrieve the list of all series from the server and convert to a DTO.
	 */
	public void getMenuSeriesList(final SeriesListener listener) {
		// When the context or config is missing, no request is made and the listener is never
		// called.
		if (context != null && context.getApplicationContext() != null && ConfigManager.getInstance(context).getConfigDTO() != null) {
		makeAPICall(ConfigManager.getInstance(context).getConfigDTO().links.seriesContent.href, null, Request.Method.GET,
				context, true, new APIListener() {

					@Override
					public void success(JSONObject response) {
						// The cached list is replaced only on success; a failure leaves the
						// previous DTO in place.
						menuSeriesListDTO = new Gson().fromJson(response
								.toString(), SeriesDTO.class);
						if (listener != null) {
							listener.success(response);
						}
					}

					@Override
					public void failed(VolleyError error) {
						if (listener != null) {
							listener.failed(error);
						}
					}
				});
		}
	}

	/**
	 * Retrieve an individual series' content and convert to a DTO.
	 */
	public void getSeriesContent(String href, final SeriesListener listener) {
		if (context != null && context.getApplicationContext() != null && ConfigManager.getInstance(context).getConfigDTO() != null) {
		makeAPICall(href, null, Request.Method.GET, context,
				true, new APIListener() {

					@Override
					public void success(JSONObject response) {
						// Replaces any previously loaded series content, even for a different
						// href.
						seriesContent = ContentManager.getInstance(context).contentFromResponse(response);
						ResultsDTO listHeader = new ResultsDTO();
						listHeader.entryId = "seriesHeader";
						listHeader.type = "seriesHeader";
						// The header is registered in the shared result hash before its id goes
						// into the list, so lookups by that id always resolve.
						ContentManager.getInstance(context).addResultToHash(listHeader);
						// Index 0 puts the header placeholder ahead of every series entry.
						seriesContent.resultEntryIDs.add(0, listHeader.entryId);
						if (listener != null) {
							listener.success(response);
						}
					}

					@Override
					public void failed(VolleyError error) {
						if (listener != null) {
							listener.failed(error);
						}
					}
				});
		}
	}

	/**
	 * Retrieve the config file and use search library data for the Search
	 * screen
	 */
	public void getSearchPopularSeries(final SeriesListener listener) {
		// As in the other requests, none is made while the config is missing.
		if (ConfigManager.getInstance(context).getConfigDTO() == null) {
			return;
		}

		String href = ConfigManager.getInstance(context).getConfigDTO()
				.links.searchConfig.href;

		makeAPICall(href, null, Request.Method.GET, context,
				true, new APIListener() {

					@Override
					public void success(JSONObject response) {
						// Search data is parsed into the same SeriesDTO shape as the menu list.
						searchPopularSeriesDTO = new Gson().fromJson(response
								.toString(), SeriesDTO.class);
						if (listener != null) {
							listener.success(response);
						}
					}

					@Override
					public void failed(VolleyError error) {
						if (listener != null) {
							listener.failed(error);
						}
					}
				});

	}

}

/*
 * Receives the nickname typed into a text input dialog, filters and shortens it, and stores it on
 * the game. It then refreshes the score table and posts the game's best values to the score server
 * as a form. The upload result reaches the table through notifyUploaded. Success also sets
 * uploadedScore and clears downloadedScores. Cancelling the dialog does nothing.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;

import java.util.HashMap;

public class UploadInputDialog implements Input.TextInputListener {
	private AugmentedGame game;
	private IRefreshScoreTable scoreTable;
	
	public UploadInputDialog(AugmentedGame game, IRefreshScoreTable scoreTable)
	{
		this.game = game;
		this.scoreTable = scoreTable;
	}
	
	@Override
	public void input(String text) {
		String nt= _encodeHTML(text);
		// When the filtered nick is longer than MAX_LENGTH_NICK, it is cut to its first 16
		// characters.
		if(nt.length()>Constants.MAX_LENGTH_NICK) {
			nt = nt.substring(0,16);
		}
		game.nick = nt;
		scoreTable.refreshScore();
		_uploadScore();
	}
	
	@Override
	public void canceled() {
		
	}
	
	private void _uploadScore()
	{
		// Sends nick, points, maxfreq and mintime, taken from the game at the moment of sending,
		// as a URL-encoded form body.
		Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
		httpPost.setUrl(Constants.SERVER_POST_URL);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("nick", game.nick);
		parameters.put("points", String.valueOf(game.maxPoints));
		parameters.put("maxfreq", String.valueOf(game.maxFreq));
		parameters.put("mintime", String.valueOf(game.minTime));
		httpPost.setContent(HttpParametersUtils.convertHttpParameters(parameters));
		Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// Any status other than 200, including other 2xx codes, is reported as a failed
				// upload.
				if(httpResponse.getStatus().getStatusCode() != 200) {
					scoreTable.notifyUploaded(false);
					return;
				}
				game.uploadedScore = true;
				game.downloadedScores = false;
				scoreTable.notifyUploaded(true);
			}
			
			@Override
			public void failed(Throwable t) {
				scoreTable.notifyUploaded(false);
			}

			@Override
			public void cancelled() {}
		});
	}
	
	/**
	 * Drops every character above 127 and any double quote, single quote or backslash, and keeps
	 * all others unchanged. No entities are produced, so "Ana's" becomes "Anas".
	 */
	private String _encodeHTML(String s)
	{
		StringBuffer out = new StringBuffer();
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			if((c > 127) || (c == '"') || (c == '\'') || (c == '\\'))
			{}
			else
				out.append(c);
		}
		return out.toString();
	}

}

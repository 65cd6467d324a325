/*
 * Holds one monthly game and converts it between three forms: a JSON list cached in preferences
 * under "games", a list page parsed with Jsoup, and a detail page that fills in the rest of an
 * existing instance. getListFromHtml sets only the name, image, link and short description.
 * updateDetailFromHtml later adds publisher, release date, platform and genre, and overwrites the
 * description. Gson serializes the instance fields, so they are what the cached list stores.
 */
package com.rennebex.psmonthlygames.models;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennebex.psmonthlygames.App;
import com.rennebex.psmonthlygames.utils.AppUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Game implements Serializable {
    private static final String TAG = "ALDER-Game";
    private String name, imgUrl, detailUrl, providerName, releaseDate, platform, genre, description;

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    private void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProviderName() {
        return providerName;
    }

    private void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns null, not an empty list, when nothing is cached yet, so callers must check for null.
     */
    public static ArrayList<Game> getCurrentGames() {
        String jsonString = App.getPrefs().getString("games", null);
        ArrayList<Game> list = null;
        if (!TextUtils.isEmpty(jsonString)) {
            list = new Gson().fromJson(jsonString, new TypeToken<ArrayList<Game>>() {
            }.getType());
        }
        return list;
    }

    /**
     * Turns the HTML description into plain text and splits it on single spaces. When maxWord is
     * positive it keeps at most that many words, and it always appends "..." to non-empty text.
     * Example: "Fast racing game" with maxWord 2 gives "Fast racing..."; with maxWord 0 it gives
     * "Fast racing game...". A null or empty description yields "".
     */
    public String getDescriptionFormatted(int maxWord) {
        String result = "";
        if (!TextUtils.isEmpty(description)) {
            result = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
            if (!TextUtils.isEmpty(result)) {
                String[] words = result.split(" ");

                if (maxWord > 0 && words.length > 0) {
                    words = Arrays.copyOf(words, Math.min(words.length, maxWord));
                }
                result = TextUtils.join(" ", words) + "...";
            }
        }
        return result;
    }

    /**
     * Uses UTF-8 form encoding, so spaces become "+": "Gran Turismo 7" becomes "Gran+Turismo+7".
     * If the encoding is rejected, the raw name is returned.
     */
    public String getNameUrlEncoded() {
        String gameName = name;
        try {
            gameName = URLEncoder.encode(gameName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gameName;
    }

    /**
     * Returns null for empty input or when nothing could be read. Games come from the sixth
     * div.section (index 5); each div.buttonblock inside it is one game, and its parent holds the
     * title, image and text. A missing element throws inside the loop and is caught below, so the
     * method returns the games collected before the failure, or null if there were none.
     */
    public static ArrayList<Game> getListFromHtml(String htmlString) {
        ArrayList<Game> list = null;
        if (!TextUtils.isEmpty(htmlString)) {
            try {
                Document doc = Jsoup.parse(htmlString);

                AppUtil.getRegion();
                Elements secGroups = doc.select("div.section");
                Element overviewSecGroup = secGroups.get(5);
                Elements buttonBlocks = overviewSecGroup.select("div.buttonblock");
                for (Element buttonBlock : buttonBlocks) {
                    String name = buttonBlock.parent().selectFirst("h3.txt-style-medium-title").ownText();
                    // The image address is read from the data-src attribute of the media block,
                    // not from src.
                    String imgUrl = buttonBlock.parent().selectFirst("div.imageblock").selectFirst("div.media-block").attr("data-src");
                    String detailUrl = buttonBlock.selectFirst("div.buttonblock").selectFirst("a").attr("href");
                    String description = buttonBlock.parent().selectFirst("p.txt-style-base").ownText();
                    // Relative links are made absolute against the PlayStation site, so stored
                    // detail URLs can be opened and compared directly.
                    if (detailUrl.startsWith("/")) {
                        detailUrl = "https://www.playstation.com" + detailUrl;
                    }

                    Log.e(TAG, "ALDER game detail: " + name + ", " + imgUrl + ", " + detailUrl);

                    Game game = new Game();
                    game.setName(name);
                    game.setDetailUrl(detailUrl);
                    game.setImgUrl(imgUrl);
                    game.setDescription(description);

                    // The list is created lazily, so a section with no button blocks leaves the
                    // result null.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(game);
                }
            } catch (Exception e) {
                Log.e(TAG, "Html parse error: " + e.toString());
            }
        }

        return list;
    }

    /**
     * Fills the detail fields in the order below, locating each element by its data-qa attribute.
     * If one element is missing, the exception is caught and logged. Fields set before it keep
     * their new values and the rest keep their old ones.
     */
    public void updateDetailFromHtml(String htmlString) {

        if (!TextUtils.isEmpty(htmlString)) {
            try {
                Document doc = Jsoup.parse(htmlString);

                setProviderName(doc.selectFirst("dd[data-qa='gameInfo#releaseInformation#publisher-value']").ownText());
                setReleaseDate(doc.selectFirst("dd[data-qa='gameInfo#releaseInformation#releaseDate-value']").ownText());
                setPlatform(doc.selectFirst("dd[data-qa='gameInfo#releaseInformation#platform-value']").ownText());
                // Genre text is read from the span inside the value element, not from the element
                // itself.
                setGenre(doc.selectFirst("dd[data-qa='gameInfo#releaseInformation#genre-value'] span").ownText());
                setDescription(doc.selectFirst("p[data-qa='mfe-game-overview#description']").ownText());

            } catch (Exception e) {
                Log.e(TAG, "Html parse error: " + e.toString());
            }
        }

    }

}

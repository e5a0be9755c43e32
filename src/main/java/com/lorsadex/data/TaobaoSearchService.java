/*
 * Searches three product listings for one keyword and results page, and keeps only entries whose
 * item id or seller nick equals the given shopId. Each kept entry becomes a SearchResultItem with
 * its rank, price, sales and an end time looked up by a separate POST per item. search picks the
 * method by source label. searchTaobao, searchWireless and fetchEndTime go through the one
 * WebConversation held here, so cookies put into it through getWebConversation travel with those
 * requests, while searchTmall fetches HTML with Jsoup on its own connection. Failures inside the
 * three searches are caught and printed or logged, so callers get an empty or partial list instead
 * of an exception.
 */
package com.lorsadex.data;

import com.bygf.util.DataTypeConvert;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.PostMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.lorsadex.bean.SearchResultItem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TaobaoSearchService {

    /**
     * Created by the first getInstance call and returned by every later one; the public
     * constructor can still build separate instances, each with its own cookie store.
     */
    private static TaobaoSearchService instance = null;
    /**
     * Keeps cookies between requests; searchTaobao, searchWireless and fetchEndTime all send
     * through it, and LoginTask copies login cookies into it.
     */
    private WebConversation webConversation = new WebConversation();
    /**
     * Only changed through setLoggedIn; the search methods here do not read it.
     */
    private boolean loggedIn = false;

    public TaobaoSearchService() {

        // HttpUnitOptions settings are static, so they apply to every WebConversation in the
        // process and are applied again each time an instance is built; with scripting off,
        // JavaScript in fetched pages is not run.
        HttpUnitOptions.setScriptingEnabled(false);
        HttpUnitOptions.setImagesTreatedAsAltText(true);
    }

    public static TaobaoSearchService getInstance() {
        if (instance == null) {
            instance = new TaobaoSearchService();
        }
        return instance;
    }

    /***
     * 根据查询结果构建对象
     */
    public final List search(String source, String sort, int page, String shopId, String keyword) {
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        // A switch on a null String throws NullPointerException, so source must be set; a label
        // other than 淘宝, 天猫 or 无线 falls to default and the empty list is returned.
        switch (source) {
            case "淘宝":
                results = searchTaobao(sort, page, shopId, keyword);
                break;
            case "天猫":
                results = searchTmall(sort, page, shopId, keyword);
                break;
            case "无线":
                results = searchWireless(sort, page, shopId, keyword);
                break;
            default:
                break;
        }
        return results;
    }

    /**
     * Fetches one page of desktop results as JSON (ajax=true), skips entries marked p4p and
     * entries without a title, and builds an item for each remaining entry that belongs to the
     * target shop.
     */
    public final List searchTaobao(String sort, int page, String shopId, String keyword) {
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        String queryUrlTemplate = "https://s.taobao.com/search?data-key=s&data-value=%s"
                + "&q=%s&style=grid&ie=utf8&sort=%s&ajax=true";
        String sortOption = "";
        // sort must not be null; an unknown label leaves the sort parameter empty in the URL.
        switch (sort) {
            case "综合":
                sortOption = "default";
                break;
            case "销量":
                sortOption = "sale-desc";
                break;
            case "人气":
                sortOption = "renqi-desc";
                break;
            default:
                break;
        }
        //page 从1起始，每页44个产品,参数start从0起始
        String queryUrl = String.format(queryUrlTemplate, (page - 1) * 44, URLEncoder.encode(keyword, StandardCharsets.UTF_8), sortOption);
        // Example: page 3 requests start offset (3 - 1) * 44 = 88. The keyword is URL-encoded as
        // UTF-8.
        try {
            WebResponse response = webConversation.getResponse(queryUrl);
            String source = response.getText();
            JSONObject obj = new JSONObject(source);
            // A missing key anywhere on this path throws JSONException, which the outer catch
            // takes, so the whole page yields an empty list.
            JSONArray products = obj.getJSONObject("mods").getJSONObject("itemlist").getJSONObject("data")
                    .getJSONArray("auctions");
            // Sales numbers come from a separate array that is read by validIndex rather than i,
            // pairing the nth kept entry with the nth sales value.
            JSONArray salesCount = obj.getJSONObject("mainInfo").getJSONObject("traceInfo").getJSONObject("traceData")
                    .getJSONArray("allOldBiz30Day");
            // Counts kept entries from zero: for [ad, A, untitled, B], A gets 0 and B gets 1,
            // while i is 1 and 3.
            int validIndex = -1;
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.has("p4p")) {//去除广告
                    continue;
                }
                if (!product.has("title")) {
                    continue;
                }
                validIndex++;

                boolean isTargetShop = false;
                // shopId is compared with the item id first and then with the seller nick, so the
                // caller may pass either; the comparison is exact and case-sensitive.
                if (product.has("nid") && product.getString("nid").equals(shopId)) {
                    isTargetShop = true;
                } else if (product.has("nick") && product.getString("nick").equals(shopId)) {
                    isTargetShop = true;
                }
                if (isTargetShop) {
                    try {
                        SearchResultItem item = new SearchResultItem();
                        item.setKeyword(keyword);
                        item.setItemId(product.getString("nid"));
                        item.setTitle(product.getString("raw_title"));
                        item.setShopName(product.getString("nick"));
                        item.setPage(page);
                        // Rank is the 1-based position in this page's array, counting skipped ads
                        // and untitled entries, and is not offset by page; B in the example above
                        // gets rank 4.
                        item.setRank(i + 1);
                        item.setPrice(product.getDouble("view_price"));
                        // If the sales array has fewer values than there are kept entries, getInt
                        // throws and the inner catch drops only this item.
                        item.setSales(salesCount.getInt(validIndex));
                        item.setQueryTime(new Date().getTime());
                        item.setUrl("https:" + product.getString("detail_url"));
                        // One extra network request for each matched item.
                        long endTimeMillis = fetchEndTime(item.getItemId());
                        item.setEndTime(endTimeMillis);
                        results.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;

    }

    /**
     * POSTs the item id as form fields to a shelf lookup endpoint through the shared conversation
     * and reads data[0].end as seconds, so an end of 1600000000 becomes 1600000000000 ms. Any
     * failure, including an empty data array, falls back to the current time.
     */
    private long fetchEndTime(String itemId) {
        try {
            WebRequest req = new PostMethodWebRequest("http://www.taodaxiang.com/shelf/index/get");
            req.setParameter("pattern", "1");
            req.setParameter("goodid", itemId);
            req.setParameter("page", "1");
            WebResponse postResponse = webConversation.getResponse(req);
            String text = postResponse.getText();
            JSONObject data = new JSONObject(text);
            try {
                long endTimeMillis = data.getJSONArray("data").getJSONObject(0).getLong("end") * 1000;
                return endTimeMillis;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Date().getTime();
    }

    /**
     * Fetches one list page as HTML with Jsoup, without the shared conversation's cookies, and
     * reads each element of class product. The keyword is encoded by encodeUrlParam rather than
     * URLEncoder.
     */
    public final List searchTmall(String sort, int page, String shopId, String keyword) {
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        String queryUrlTemplate = "https://list.tmall.com/search_product.htm?&s=%s&q=%s&sort=%s";
        String sortOption = "";
        // 新品 is accepted only by this source; unknown labels give an empty sort value.
        switch (sort) {
            case "综合":
                sortOption = "s";
                break;
            case "销量":
                sortOption = "d";
                break;
            case "人气":
                sortOption = "rq";
                break;
            case "新品":
                sortOption = "new";
                break;
            default:
                break;
        }
        //page 从1起始，每页60个产品
        String queryUrl = String.format(queryUrlTemplate, (page - 1) * 60, encodeUrlParam(keyword), sortOption);
        try {
            Connection connection = Jsoup.connect(queryUrl);
            Response response = connection.execute();
            Document document = response.parse();
            Elements products = document.getElementsByClass("product");
            for (int i = 0; i < products.size(); i++) {
                try {
                    Element product = products.get(i);
                    // first() returns null when a class is missing. A NullPointerException on
                    // shopEle is caught by the outer catch and skips the product, while one on
                    // titleEle, priceEle or salesEle is caught by the inner catch.
                    Element titleEle = product.getElementsByClass("productTitle").first();
                    Element shopEle = product.getElementsByClass("productShop").first();
                    Element priceEle = product.getElementsByClass("productPrice").first();
                    Element salesEle = product.getElementsByClass("productStatus").first();
                    // When data-id is absent, attr returns an empty string rather than null.
                    String id = product.attr("data-id");
                    String shopName = shopEle.getElementsByTag("a").text();

                    boolean isTargetShop = false;
                    if (id.equals(shopId)) {
                        isTargetShop = true;
                    } else if (shopName.equals(shopId)) {
                        isTargetShop = true;
                    }

                    if (!isTargetShop) {
                        continue;
                    }

                    SearchResultItem item = new SearchResultItem();
                    try {
                        item.setKeyword(keyword);
                        item.setItemId(id);
                        item.setTitle(titleEle.getElementsByTag("a").text());
                        item.setShopName(shopName);
                        item.setPage(page);
                        item.setRank(i + 1);
                        // The price comes from the em element's title attribute; text that
                        // Double.parseDouble rejects drops this item.
                        String price = priceEle.getElementsByTag("em").attr("title");
                        item.setPrice(Double.parseDouble(price));
                        String sales = salesEle.getElementsByTag("em").attr("title");
                        // Sales text such as 1.6万笔 is turned into a whole count by
                        // parseSalesCount.
                        item.setSales(parseSalesCount(sales));
                        item.setQueryTime(new Date().getTime());
                        item.setUrl("https:" + titleEle.getElementsByTag("a").attr("href"));
                        // id is the data-id attribute, so the end-time lookup uses the page's
                        // product id.
                        long endTimeMillis = fetchEndTime(id);
                        item.setEndTime(endTimeMillis);
                        results.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Reads the mobile JSON API. The page number is passed as is, starting at 1, with 20 items per
     * page. The keyword is URL-encoded as UTF-8.
     */
    public final List searchWireless(String sort, int page, String shopId, String keyword) {
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        String queryUrlTemplate = "http://s.m.taobao.com/search?q=%s&search=提交查询&sst=1&"
                + "n=20&buying=buyitnow&m=api4h5&abtest=2&sort=%s&page=%s";
        String sortOption = "";
        // Only 综合 and 销量 are mapped here; 人气 and 新品 give an empty sort value.
        switch (sort) {
            case "综合":
                sortOption = "default";
                break;
            case "销量":
                sortOption = "_sale";//降序
                break;
            default:
                break;
        }

        //page 从1起始
        String queryUrl = String.format(queryUrlTemplate, URLEncoder.encode(keyword, StandardCharsets.UTF_8), sortOption, page);
        try {
            WebResponse response = webConversation.getResponse(queryUrl);
            String source = response.getText();
            JSONObject obj = new JSONObject(source);
            // Each entry must carry isP4p, because getBoolean throws when it is missing and the
            // per-entry catch then skips that entry.
            JSONArray products = obj.getJSONArray("listItem");
            for (int i = 0; i < products.length(); i++) {
                try {
                    JSONObject product = products.getJSONObject(i);
                    if (product.getBoolean("isP4p")) {//去除广告
                        continue;
                    }

                    boolean isTargetShop = false;
                    // Same match rule as searchTaobao, checked against item_id and then nick.
                    if (product.has("item_id") && product.getString("item_id").equals(shopId)) {
                        isTargetShop = true;
                    } else if (product.has("nick") && product.getString("nick").equals(shopId)) {
                        isTargetShop = true;
                    }

                    if (isTargetShop) {
                        SearchResultItem item = new SearchResultItem();
                        item.setKeyword(keyword);
                        item.setItemId(product.getString("item_id"));
                        item.setTitle(product.getString("title"));
                        item.setShopName(product.getString("nick"));
                        item.setPage(page);
                        // Rank counts ads too, since i advances over them.
                        item.setRank(i + 1);
                        item.setPrice(product.getDouble("price"));
                        item.setSales(product.getInt("sold"));
                        item.setQueryTime(new Date().getTime());
                        item.setUrl("https:" + product.getString("url"));
                        long endTimeMillis = fetchEndTime(item.getItemId());
                        item.setEndTime(endTimeMillis);
                        results.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Fetch failures and top-level parse failures are logged at SEVERE instead of printed,
            // and the empty list is returned.
            Logger.getLogger(TaobaoSearchService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Percent-encodes every byte of the keyword, letters included. The bytes come from
     * String.getBytes() in the platform default charset, and each is formatted with
     * DataTypeConvert.int2Hex(b, 2).
     */
    private static String encodeUrlParam(String param) {
        byte[] bs = param.getBytes();
        String res = "";
        for (byte b : bs) {
            res += "%" + DataTypeConvert.int2Hex(b, 2);
        }
        return res;
    }

    /**
     * 1笔 1.6万笔
     */
    private static int parseSalesCount(String salesChange) {
        // A 万 value is multiplied by 10000 and rounded, so 1.6万 gives 16000 and 1笔 gives 1.
        // Anything that fails to parse gives 0.
        int changes = 0;
        try {
            salesChange = salesChange.replaceAll("笔", "");
            if (salesChange.contains("万")) {
                salesChange = salesChange.replaceAll("万", "");
                double tmp = Double.parseDouble(salesChange);
                tmp *= 10000;
                changes = (int) Math.round(tmp);

            } else {
                changes = Integer.parseInt(salesChange);
            }

        } catch (Exception e) {
            // Prints the text after 笔, and 万 if present, were stripped, not the original input.
            System.out.println("salesChange Exception " + salesChange);
            e.printStackTrace();
        }
        return changes;
    }

    /**
     * @return the loggedIn
     */
    public final boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * @param loggedIn the loggedIn to set
     */
    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * @return the webConversation
     */
    public final WebConversation getWebConversation() {
        // Returns the live conversation, not a copy, so cookies that callers such as LoginTask add
        // to it apply to later searches.
        return webConversation;
    }

    /**
     * @param webConversation the webConversation to set
     */
    private void setWebConversation(WebConversation webConversation) {
        this.webConversation = webConversation;
    }

}

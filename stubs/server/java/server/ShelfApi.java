// Replacement server: a user's collection and reading history (one "records" list, record_type 1 and 2),
// issues by id, newspaper catalogs, and the newspaper pages and EPUBs a download fetches.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ShelfApi {
    /** The id-list field and the answer list of each resource type 1..5. */
    private static final String[] FIELDS = {"magazineIds", "paperIds", "bookIds", "articleIds", "audioIds"};
    private static final String[] LISTS = {"magazines", "papers", "books", "articles", "audioresourceids"};
    private static long lastTime;

    static void register(ReplacementServer s) {
        s.api("uc/userInfoList", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            List<String> types = Arrays.asList(c.str("types").split(","));
            JsonObject lists = new JsonObject();
            for (String name : LISTS) {
                lists.add(name, new JsonArray());
            }
            for (JsonElement element : s.data.list("records")) {
                JsonObject record = element.getAsJsonObject();
                int type = record.get("resource_type").getAsInt();
                JsonObject issue = issueOf(s, record);
                if (record.get("userId").getAsInt() == userId && record.get("record_type").getAsInt() == c.integer("listType")
                        && types.contains(String.valueOf(type)) && type >= 1 && type <= 5 && issue != null) {
                    JsonObject item = issue.deepCopy();
                    item.add("time", record.get("time"));
                    item.addProperty("record_id", record.get("record_id").getAsString());
                    lists.getAsJsonArray(LISTS[type - 1]).add(item);
                }
            }
            return lists;
        });
        s.api("uc/infoAdd", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            for (int type = 1; type <= 5; type++) {
                for (String id : ids(c, type)) {
                    JsonObject issue = type == 5 ? s.data.find("issues", "resourceId", id) : s.data.find("issues", "issueId", id);
                    if (issue == null) {
                        throw new ReplacementServer.Fail(1, "资源不存在");
                    }
                    put(s, userId, c.integer("listType"), type, id, issue.get("resourceId").getAsString());
                }
            }
            return new JsonObject();
        });
        s.api("uc/infoRemove", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            for (int type = 1; type <= 5; type++) {
                for (String id : ids(c, type)) {
                    JsonObject record = record(s, userId, c.integer("listType"), type, id);
                    if (record != null) {
                        s.data.list("records").remove(record);
                    }
                }
            }
            return new JsonObject();
        });
        s.api("uc/browseAdd", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            JsonObject record = put(s, userId, c.integer("action"), c.integer("resourceType"), c.str("issueId"), c.str("resourceId"));
            JsonObject answer = new JsonObject();
            answer.add("record_id", record.get("record_id"));
            answer.addProperty("record_token", record.get("record_id").getAsString());
            return answer;
        });
        s.api("uc/browseDel", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            List<String> recordIds = Arrays.asList(c.str("recordIds").split(","));
            for (Iterator<JsonElement> it = s.data.list("records").iterator(); it.hasNext(); ) {
                JsonObject record = it.next().getAsJsonObject();
                if (record.get("userId").getAsInt() == userId && recordIds.contains(record.get("record_id").getAsString())) {
                    it.remove();
                }
            }
            return "";
        });
        s.api("Resource.issuesByIds", c -> {
            JsonArray issues = new JsonArray();
            for (String id : c.str("issueIds").split(",")) {
                JsonObject issue = s.data.find("issues", "issueId", id);
                if (issue != null) {
                    issues.add(issue);
                }
            }
            return issues;
        });
        s.api("resource/catalogInfo", c -> {
            JsonObject catalog = s.data.find("catalogs", "issueId", c.str("issueId"));
            if (catalog == null) {
                throw new ReplacementServer.Fail(1, "目录不存在");
            }
            return catalog.get("categories");
        });
        // Newspaper pages: dbtxt/{txt}/{resourceCode}/{issueNo}/JPG/pages_{n}.jpg.
        s.files("paper", path -> {
            String[] parts = path.split("/");
            if (parts.length != 6 || !parts[0].equals("dbtxt")) {
                return null;
            }
            for (JsonElement element : s.data.list("issues")) {
                JsonObject issue = element.getAsJsonObject();
                if (issue.has("resourceCode") && issue.get("resourceCode").getAsString().equals(parts[2])
                        && issue.get("issueNo").getAsString().equals(parts[3])) {
                    int page = Integer.parseInt(parts[5].replaceAll("\\D", ""));
                    // Unlike a paper host that serves scanned pages, this one gives any page
                    // number from 1 to the issue's "count" a drawn JPEG in the issue's colour, and
                    // there are no pages when "count" is absent. The number is the digits of the
                    // last path part, so pages_3.jpg gives page 3.
                    return page >= 1 && page <= count(issue) ? new Object[]{SharedApi.draw(issue.get("issueId").getAsString(), parts[5]), "image/jpeg"} : null;
                }
            }
            return null;
        });
        // EPUB packages: epub{html}/{resourceId}/{resourceId}-{issueId}/{issueId}_{hash}.epub.
        s.files("epub", path -> {
            String[] parts = path.split("/");
            JsonObject issue = parts.length == 4 ? s.data.find("issues", "issueId", parts[2].replaceFirst("^\\d+-", "")) : null;
            if (issue == null || !parts[3].equals(issue.get("issueId").getAsString() + "_" + hash(issue, 0) + ".epub")) {
                return null;
            }
            return new Object[]{epub(issue), "application/epub+zip"};
        });
    }

    /** The ids of one resource type in an infoAdd / infoRemove form. */
    private static List<String> ids(ReplacementServer.Call c, int type) {
        String csv = c.opt(FIELDS[type - 1], "").replaceAll("^,+|,+$", "");
        return csv.isEmpty() ? Arrays.<String>asList() : Arrays.asList(csv.split(","));
    }

    /** The issue a record names: by resource id for audio (type 5), by issue id otherwise. */
    private static JsonObject issueOf(ReplacementServer s, JsonObject record) {
        return record.get("resource_type").getAsInt() == 5
                ? s.data.find("issues", "resourceId", record.get("resource_id").getAsString())
                : s.data.find("issues", "issueId", record.get("id").getAsString());
    }

    private static JsonObject record(ReplacementServer s, int userId, int recordType, int resourceType, String id) {
        for (JsonElement element : s.data.list("records")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("userId").getAsInt() == userId && record.get("record_type").getAsInt() == recordType
                    && record.get("resource_type").getAsInt() == resourceType && record.get("id").getAsString().equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** Adds the record, or makes the existing one the newest. */
    private static synchronized JsonObject put(ReplacementServer s, int userId, int recordType, int resourceType, String id, String resourceId) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        JsonObject record = record(s, userId, recordType, resourceType, id);
        if (record == null) {
            int recordId = 0;
            for (JsonElement element : s.data.list("records")) {
                recordId = Math.max(recordId, element.getAsJsonObject().get("record_id").getAsInt());
            }
            record = new JsonObject();
            record.addProperty("userId", userId);
            record.addProperty("id", id);
            record.addProperty("record_id", recordId + 1);
            record.addProperty("record_type", recordType);
            record.addProperty("resource_id", resourceId);
            record.addProperty("resource_type", resourceType);
            s.data.list("records").add(record);
        }
        record.addProperty("time", lastTime);
        return record;
    }

    /** The file-name hash of an issue's page (0 for its EPUB), as the app's HashGenerator makes it. */
    private static String hash(JsonObject issue, int page) {
        String text = issue.get("issueId").getAsString() + "_" + issue.get("resourceId").getAsString() + "_" + page + "_periodical";
        return AccountApi.md5(text).substring(0, 16);
    }

    private static int count(JsonObject issue) {
        return issue.has("count") ? issue.get("count").getAsInt() : 0;
    }

    private static String text(JsonObject issue, String name) {
        return issue.has(name) && !issue.get(name).isJsonNull() ? issue.get(name).getAsString() : "";
    }

    /** A small EPUB: the issue's chapters, or one chapter holding its name and text. */
    private static byte[] epub(JsonObject issue) {
        // The EPUB is built on request from the issue's JSON rather than fetched as a stored
        // package. Its chapters come from "chapters", or else it has one chapter of the resource
        // name and "text". The mimetype entry goes first, stored uncompressed as EPUB requires,
        // followed by container.xml, the chapter pages, content.opf and toc.ncx.
        String title = text(issue, "resourceName");
        String text = issue.has("text") ? text(issue, "text") : title;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The issue's "chapters" ({title, text: [paragraphs]}), else one chapter: its name and text.
            JsonArray chapters = issue.has("chapters") ? issue.getAsJsonArray("chapters") : null;
            int count = chapters == null ? 1 : chapters.size();
            StringBuilder items = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int n = 1; n <= count; n++) {
                JsonObject chapter = chapters == null ? null : chapters.get(n - 1).getAsJsonObject();
                String heading = chapter == null ? title : text(chapter, "title");
                StringBuilder body = new StringBuilder("<h1>" + heading + "</h1>");
                for (JsonElement paragraph : chapter == null ? Arrays.asList((JsonElement) new JsonPrimitive(text)) : chapter.getAsJsonArray("text")) {
                    body.append("<p>").append(paragraph.getAsString()).append("</p>");
                }
                items.append("<item id=\"ch").append(n).append("\" href=\"ch").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(n).append("\"/>");
                nav.append("<navPoint id=\"n").append(n).append("\" playOrder=\"").append(n).append("\"><navLabel><text>").append(heading)
                        .append("</text></navLabel><content src=\"ch").append(n).append(".xhtml\"/></navPoint>");
                entry(zip, "OEBPS/ch" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + heading + "</title></head><body>" + body + "</body></html>");
            }
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:identifier id=\"id\">"
                    + issue.get("issueId").getAsString() + "</dc:identifier><dc:language>zh</dc:language></metadata>"
                    + "<manifest>" + items + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\">" + spine + "</spine></package>");
            entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head/><docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}

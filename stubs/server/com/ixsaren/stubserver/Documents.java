// Part of a test-side stand-in for the app's API server, which can't be had here:
// answers a request (method, path, query, body) with a document built from the data. Element
// order and nesting follow what the app's SAX parsers (com.ixsaren.parsers) expect.
package com.ixsaren.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

final class Documents {
    static final String API = "http://api.sportsclub.example/2.0/";
    static final String IMG = "http://img.sportsclub.example/images/";
    static final String WEB = "http://www.sportsclub.example/";

    record Reply(int status, String type, byte[] body) {
        static Reply xml(int status, Object document) {
            return new Reply(status, "text/xml; charset=utf-8", document.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Data data;

    Documents(Data data) {
        this.data = data;
    }

    Reply answer(String method, String path, Map<String, String> q, byte[] body) {
        int[] a;
        if (method.equals("GET")) {
            if (path.endsWith(".png")) return new Reply(200, "image/png", png(path));
            switch (path) {
                case "/2.0/app_info.xml": return ok(appInfo());
                case "/2.0/clubs/search.xml": return ok(search(q.getOrDefault("keyword", ""), page(q)));
                case "/2.0/clubs/suggestions.xml": return ok(suggestions(q.getOrDefault("keyword", "")));
                case "/2.0/clubs/search_near_by.xml":
                    try {
                        return ok(nearBy(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")), page(q)));
                    } catch (NullPointerException | NumberFormatException e) {
                        return error(400, "latitude and longitude needed");
                    }
                default:
            }
            Element club = (a = ints("/2.0/clubs/(\\d+)([./].*)", path)) == null ? null : data.find("club", a[0]);
            if (club != null) {
                if (path.matches("/2.0/clubs/\\d+\\.xml")) return ok(clubDetails(club));
                if (path.matches("/2.0/clubs/\\d+/feed\\.xml")) return ok(feed(club, q.get("previous_from_id")));
                if (path.matches("/2.0/clubs/\\d+/news\\.xml")) return ok(newsList(club, page(q)));
                if (path.matches("/2.0/clubs/\\d+/galleries\\.xml")) return ok(galleries(club, page(q)));
                if ((a = ints("/2.0/clubs/\\d+/periods/(\\d+)/teams\\.xml", path)) != null) return ok(teams(club, a[0]));
                if ((a = ints("/2.0/clubs/\\d+/periods/(\\d+)/results\\.xml", path)) != null) return ok(matches(club, a[0], true));
                if ((a = ints("/2.0/clubs/\\d+/periods/(\\d+)/calendar\\.xml", path)) != null) return ok(matches(club, a[0], false));
            }
            Element e;
            if ((a = ints("/2.0/news/(\\d+)\\.xml", path)) != null && (e = data.find("news", a[0])) != null) return ok(newsDetails(e));
            if ((a = ints("/2.0/galleries/(\\d+)\\.xml", path)) != null && (e = data.find("gallery", a[0])) != null) return ok(galleryDetails(e));
            if ((a = ints("/2.0/matches/(\\d+)\\.xml", path)) != null && (e = data.find("match", a[0])) != null) return ok(matchDetails(e));
        } else if (method.equals("POST")) {
            if ((a = ints("/2.0/matches/(\\d+)/rating\\.xml", path)) != null && data.find("match", a[0]) != null) return rate(a[0], body);
            if ((a = ints("/2.0/matches/(\\d+)/players/(\\d+)/bravo\\.xml", path)) != null && data.bravos.containsKey(a[0] + "/" + a[1])) return bravo(a[0], a[1], body);
            if ((a = ints("/2.0/clubs/(\\d+)/devices\\.xml", path)) != null && data.find("club", a[0]) != null) return register(a[0], body);
        }
        return error(404, "Not found");
    }

    // ---- GET documents

    String appInfo() {
        Element info = Data.kids(data.root, "app_info").get(0);
        Xml x = new Xml().open("app_info");
        x.open("title").leaf("content", text(info, "title")).close();
        x.open("body").leaf("content", text(info, "body")).close();
        author(x, info.getAttribute("author"));
        x.url("image", IMG + "app/info.png");
        return x.leaf("date", info.getAttribute("date")).leaf("link", info.getAttribute("link")).toString();
    }

    String search(String keyword, int page) {
        String k = fold(keyword);
        List<Element> hits = data.all("club").stream()
                .filter(c -> fold(c.getAttribute("name")).contains(k) || fold(c.getAttribute("city")).contains(k))
                .sorted(Comparator.comparing(c -> fold(c.getAttribute("name")))).collect(Collectors.toList());
        Xml x = new Xml().open("club_collection");
        for (Element c : page(hits, page, 5)) club(x, c, null);
        return x.toString();
    }

    String nearBy(double lat, double lon, int page) {
        Map<Element, Long> distance = new HashMap<>();
        for (Element c : data.all("club")) {
            long d = Math.round(haversine(lat, lon, Double.parseDouble(c.getAttribute("lat")), Double.parseDouble(c.getAttribute("lon"))));
            if (d <= 100_000) distance.put(c, d);
        }
        List<Element> near = new ArrayList<>(distance.keySet());
        near.sort(Comparator.comparing(distance::get));
        Xml x = new Xml().open("club_collection");
        for (Element c : page(near, page, 5)) club(x, c, distance.get(c));
        return x.toString();
    }

    private void club(Xml x, Element c, Long distance) {
        int id = Data.id(c);
        x.open("club", "api_url", API + "clubs/" + id + ".xml").leaf("id", id).leaf("name", c.getAttribute("name"))
                .leaf("address1", c.getAttribute("address")).leaf("zipcode", c.getAttribute("zipcode")).leaf("city", c.getAttribute("city"))
                .leaf("latitude", c.getAttribute("lat")).leaf("longitude", c.getAttribute("lon"))
                .leaf("current_period_id", c.getAttribute("period")).leaf("color1", c.getAttribute("color1")).leaf("color2", c.getAttribute("color2"));
        if (distance != null) x.leaf("distance", distance);
        x.leaf("url", c.getAttribute("web")).url("logo", IMG + "clubs/" + id + ".png").close();
    }

    String suggestions(String keyword) {
        String k = fold(keyword);
        Xml x = new Xml().open("suggestions");
        if (!k.isBlank()) {
            data.all("club").stream().filter(c -> fold(c.getAttribute("name")).contains(k))
                    .sorted(Comparator.comparing(c -> fold(c.getAttribute("name")))).limit(10)
                    .forEach(c -> x.open("club").empty("link", "url", API + "clubs/" + Data.id(c) + ".xml")
                            .leaf("id", Data.id(c)).leaf("name", c.getAttribute("name")).close());
        }
        return x.toString();
    }

    String clubDetails(Element c) {
        int id = Data.id(c);
        Element period = Data.period(c, Data.num(c, "period"));
        return new Xml().open("club", "api_url", API + "clubs/" + id + ".xml").leaf("id", id).leaf("name", c.getAttribute("name"))
                .empty("sport", "slug", c.getAttribute("sport"))
                .leaf("address1", c.getAttribute("address")).leaf("zipcode", c.getAttribute("zipcode")).leaf("city", c.getAttribute("city"))
                .leaf("phone_number1", c.getAttribute("phone")).leaf("latitude", c.getAttribute("lat")).leaf("longitude", c.getAttribute("lon"))
                .leaf("current_period_id", c.getAttribute("period")).leaf("current_period_slug", period.getAttribute("slug"))
                .leaf("color1", c.getAttribute("color1")).leaf("color2", c.getAttribute("color2"))
                .url("logo", IMG + "clubs/" + id + ".png").toString();
    }

    String teams(Element club, int periodId) {
        Element period = Data.period(club, periodId);
        Xml x = new Xml().open("team_collection");
        for (Element t : period == null ? List.<Element>of() : Data.kids(period, "team")) {
            x.open("team", "slug", t.getAttribute("slug")).leaf("id", Data.id(t)).leaf("name", t.getAttribute("name"))
                    .leaf("level", t.getAttribute("level")).leaf("level_name", t.getAttribute("level_name"))
                    .leaf("championship", t.getAttribute("championship")).url("photo", IMG + "teams/" + Data.id(t) + ".png").close();
        }
        return x.toString();
    }

    String feed(Element club, String previousFromId) {
        int before = Integer.MAX_VALUE;
        try {
            if (previousFromId != null) before = Integer.parseInt(previousFromId);
        } catch (NumberFormatException ignored) {
            // no limit
        }
        int limit = before;
        List<Element> items = Data.kids(club, "feed").stream().filter(f -> Data.id(f) < limit)
                .sorted(Comparator.comparing(Data::id).reversed()).limit(5).collect(Collectors.toList());
        Xml x = new Xml().open("club_feed").open("feed_item_collection");
        for (Element f : items) {
            String type = f.getAttribute("type");
            x.open("feed_item", "type", type).leaf("id", Data.id(f)).leaf("date", f.getAttribute("date"));
            String ref = f.getAttribute("ref");
            if (!ref.isEmpty()) x.empty("link", "url", API + Map.of("news", "news", "gallery", "galleries", "match", "matches").get(type) + "/" + ref + ".xml");
            author(x, f.getAttribute("author"));
            x.open("content");
            Element e = ref.isEmpty() ? null : data.find(type, Integer.parseInt(ref));
            if (type.equals("news")) {
                x.leaf("id", ref).leaf("title", e.getAttribute("title")).leaf("summary", e.getAttribute("summary")).url("photo", newsImage(e, 1));
            } else if (type.equals("gallery")) {
                x.leaf("id", ref).leaf("title", e.getAttribute("title")).leaf("images_count", Data.kids(e, "image").size()).open("image_collection");
                for (int i = 1; i <= Math.min(3, Data.kids(e, "image").size()); i++) x.url("image", galleryImage(e, i));
                x.close();
            } else if (type.equals("match")) {
                matchBody(x, e);
            } else {
                x.leaf("message", f.getTextContent());
            }
            x.close().close();
        }
        return x.toString();
    }

    String newsList(Element club, int page) {
        List<Element> news = Data.kids(club, "news");
        news.sort(Comparator.comparing((Element n) -> n.getAttribute("date")).reversed());
        Xml x = new Xml().open("club_news").open("news_collection");
        for (Element n : page(news, page, 5)) {
            x.open("news").empty("link", "url", API + "news/" + Data.id(n) + ".xml").leaf("id", Data.id(n))
                    .leaf("title", n.getAttribute("title")).leaf("summary", n.getAttribute("summary")).leaf("date", n.getAttribute("date"));
            author(x, n.getAttribute("author"));
            x.url("photo", newsImage(n, 1)).close();
        }
        return x.toString();
    }

    String newsDetails(Element n) {
        Xml x = new Xml().open("news_details").open("news").leaf("id", Data.id(n)).leaf("url", WEB + "news/" + Data.id(n))
                .leaf("title", n.getAttribute("title")).leaf("summary", n.getAttribute("summary"))
                .leaf("body", text(n, "body")).leaf("date", n.getAttribute("date"));
        author(x, n.getAttribute("author"));
        x.open("image_collection");
        for (int i = 1; i <= Data.num(n, "images"); i++) x.url("image", newsImage(n, i));
        return x.toString();
    }

    String galleries(Element club, int page) {
        List<Element> galleries = Data.kids(club, "gallery");
        galleries.sort(Comparator.comparing((Element g) -> g.getAttribute("date")).reversed());
        Xml x = new Xml().open("club_galleries").open("gallery_collection");
        for (Element g : page(galleries, page, 4)) {
            x.open("gallery").empty("link", "url", API + "galleries/" + Data.id(g) + ".xml").leaf("id", Data.id(g))
                    .leaf("title", g.getAttribute("title")).leaf("date", g.getAttribute("date"))
                    .leaf("images_count", Data.kids(g, "image").size()).url("cover", galleryImage(g, 1)).close();
        }
        return x.toString();
    }

    String galleryDetails(Element g) {
        List<Element> images = Data.kids(g, "image");
        Xml x = new Xml().open("gallery_details").open("gallery").leaf("id", Data.id(g)).leaf("title", g.getAttribute("title"))
                .leaf("date", g.getAttribute("date")).leaf("images_count", images.size()).leaf("url", WEB + "galleries/" + Data.id(g));
        author(x, g.getAttribute("author"));
        x.open("image_collection");
        for (int i = 1; i <= images.size(); i++) {
            x.open("image").leaf("url", galleryImage(g, i)).leaf("title", images.get(i - 1).getAttribute("title")).close();
        }
        return x.toString();
    }

    String matches(Element club, int periodId, boolean played) {
        Element period = Data.period(club, periodId);
        Set<String> teams = (period == null ? List.<Element>of() : Data.kids(period, "team")).stream()
                .map(t -> t.getAttribute("id")).collect(Collectors.toSet());
        Comparator<Element> byDate = Comparator.comparing(m -> m.getAttribute("date"));
        List<Element> list = Data.kids(club, "match").stream()
                .filter(m -> teams.contains(m.getAttribute("team")) && played == m.getAttribute("played").equals("true"))
                .sorted(played ? byDate.reversed() : byDate).collect(Collectors.toList());
        Xml x = new Xml().open("club_matches").open("match_collection");
        for (Element m : list) {
            x.open("match").empty("link", "url", API + "matches/" + Data.id(m) + ".xml");
            matchBody(x, m);
            x.leaf("url", WEB + "matches/" + Data.id(m)).close();
        }
        return x.toString();
    }

    String matchDetails(Element m) {
        int id = Data.id(m);
        Xml x = new Xml().open("match_details").open("match");
        matchBody(x, m);
        x.leaf("url", WEB + "matches/" + id).leaf("rate", Math.round(data.average(id))).leaf("rate_votes", data.votes.get(id).size());
        x.open("event_collection");
        for (Element e : Data.kids(m, "event")) {
            x.open("event").leaf("minute", e.getAttribute("minute")).leaf("type", e.getAttribute("type")).leaf("player1_name", e.getAttribute("player1"));
            if (e.hasAttribute("player2")) x.leaf("player2_name", e.getAttribute("player2"));
            x.leaf("comment", e.getAttribute("comment")).close();
        }
        x.close().open("player_collection");
        for (Element p : Data.kids(m, "player")) {
            x.open("player").leaf("id", Data.id(p)).leaf("name", p.getAttribute("name")).leaf("bravos", data.bravos.get(id + "/" + Data.id(p))).close();
        }
        return x.toString();
    }

    /** The match fields shared by the feed, the result lists and the details; the team name comes last. */
    private void matchBody(Xml x, Element m) {
        Element team = data.find("team", Data.num(m, "team"));
        String competition = m.getAttribute("competition");
        x.leaf("id", Data.id(m)).leaf("date", m.getAttribute("date"))
                .leaf("competition", competition.isEmpty() ? team.getAttribute("championship") : competition)
                .leaf("level", team.getAttribute("level")).leaf("level_name", team.getAttribute("level_name"))
                .leaf("is_at_home", m.getAttribute("home").equals("true")).leaf("is_postponed", m.getAttribute("postponed").equals("true"))
                .leaf("score1", m.getAttribute("score1")).leaf("score2", m.getAttribute("score2"));
        if (!m.getAttribute("pen1").isEmpty()) x.leaf("penalty_score1", m.getAttribute("pen1")).leaf("penalty_score2", m.getAttribute("pen2"));
        x.leaf("opponent", m.getAttribute("opponent")).open("team").leaf("name", team.getAttribute("name")).close();
    }

    private void author(Xml x, String id) {
        Element a = data.find("author", Integer.parseInt(id));
        x.open("author").leaf("name", a.getAttribute("name")).leaf("sport_role", a.getAttribute("role"))
                .url("photo", IMG + "avatars/" + id + ".png").close();
    }

    private static String newsImage(Element news, int i) {
        return IMG + "news/" + Data.id(news) + "-" + i + ".png";
    }

    private static String galleryImage(Element gallery, int i) {
        return IMG + "galleries/" + Data.id(gallery) + "-" + i + ".png";
    }

    // ---- POST answers

    Reply rate(int match, byte[] body) {
        Element doc = parse(body);
        int rate;
        try {
            rate = Integer.parseInt(text(doc, "rate").trim());
        } catch (RuntimeException e) {
            return error(400, "Bad rating");
        }
        String device = text(doc, "device_id");
        if (rate < 1 || rate > 5 || device == null) return error(400, "Bad rating");
        if (!data.voted.add(match + "/" + device)) return error(409, "Already rated by this device");
        data.votes.get(match).add(rate);
        return ok(new Xml().open("rating").leaf("rate", String.format(Locale.ROOT, "%.1f", data.average(match)))
                .leaf("rate_votes", data.votes.get(match).size()));
    }

    Reply bravo(int match, int player, byte[] body) {
        String device = text(parse(body), "device_id");
        if (device == null) return error(400, "Bad bravo");
        if (!data.bravoed.add(match + "/" + player + "/" + device)) return error(409, "Already cheered by this device");
        int count = data.bravos.merge(match + "/" + player, 1, Integer::sum);
        return ok(new Xml().open("player").leaf("id", player).leaf("bravos", count));
    }

    Reply register(int club, byte[] body) {
        Element doc = parse(body);
        List<Element> ids = doc == null ? List.of() : Data.kids(doc, "id");
        if (ids.isEmpty()) return error(400, "Bad device");
        List<Integer> teams = new ArrayList<>();
        try {
            for (Element collection : Data.kids(doc, "team_collection")) {
                for (Element team : Data.kids(collection, "team")) teams.add(Integer.parseInt(text(team, "id").trim()));
            }
        } catch (RuntimeException e) {
            return error(400, "Bad team id");
        }
        String device = ids.get(0).getTextContent();
        data.registrations.put(device + "/" + club, teams);
        return ok(new Xml().open("device").leaf("id", device).leaf("teams_count", teams.size()));
    }

    // ---- helpers

    static Reply ok(Object document) {
        return Reply.xml(200, document);
    }

    static Reply error(int status, String message) {
        return Reply.xml(status, new Xml().open("error").leaf("code", status).leaf("message", message));
    }

    /** The int groups of the pattern when it matches the whole path, else null. */
    private static int[] ints(String regex, String path) {
        Matcher m = Pattern.compile(regex.replace("\\d+", "\\d{1,9}")).matcher(path);
        if (!m.matches()) return null;
        int[] values = new int[m.groupCount()];
        for (int i = 0; i < values.length; i++) {
            String g = m.group(i + 1);
            values[i] = g != null && g.matches("\\d+") ? Integer.parseInt(g) : -1;
        }
        return values;
    }

    private static int page(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = (int) Math.min(list.size(), (page - 1L) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Lower case without accents, so "Étoile" and "etoile" compare equal. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /** Text of the first descendant of that name, or null. */
    private static String text(Element e, String name) {
        return e == null || e.getElementsByTagName(name).getLength() == 0 ? null : e.getElementsByTagName(name).item(0).getTextContent();
    }

    /** The root element of a POST body, or null when it is not XML. */
    private static Element parse(byte[] body) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors without printing them
            return builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** A 32x32 PNG of one colour taken from the path. */
    static byte[] png(String path) {
        int rgb = path.hashCode() | 0x404040;
        byte[] raw = new byte[32 * 97];
        for (int i = 0; i < raw.length; i++) {
            int x = i % 97;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(name);
        out.writeBytes(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A tiny XML writer; toString() closes what is still open. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        private final Deque<String> open = new ArrayDeque<>();

        Xml open(String name, String... attributes) {
            tag(name, attributes).append('>');
            open.push(name);
            return this;
        }

        Xml empty(String name, String... attributes) {
            tag(name, attributes).append("/>");
            return this;
        }

        Xml leaf(String name, Object text) {
            sb.append('<').append(name).append('>').append(escape(String.valueOf(text))).append("</").append(name).append('>');
            return this;
        }

        /** A wrapper element holding one url, e.g. photo/url. */
        Xml url(String wrapper, String url) {
            return open(wrapper).leaf("url", url).close();
        }

        Xml close() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        private StringBuilder tag(String name, String... attributes) {
            sb.append('<').append(name);
            for (int i = 0; i < attributes.length; i += 2) {
                sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
            return sb;
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            while (!open.isEmpty()) close();
            return sb.toString();
        }
    }
}

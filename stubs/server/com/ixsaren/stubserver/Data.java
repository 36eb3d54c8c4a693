// Part of a test-side stand-in for the app's API server, which can't be had here:
// the content of stubs/server/data.xml, plus the votes, bravos and device registrations received.
package com.ixsaren.stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Data {
    final Element root;
    final Map<Integer, List<Integer>> votes = new HashMap<>();    // match id -> every vote
    final Set<String> voted = new HashSet<>();                    // "match/device"
    final Map<String, Integer> bravos = new HashMap<>();          // "match/player" -> count
    final Set<String> bravoed = new HashSet<>();                  // "match/player/device"
    final Map<String, List<Integer>> registrations = new HashMap<>(); // "device/club" -> team ids

    Data(Path file) throws IOException {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad data file " + file, e);
        }
        for (Element m : all("match")) {
            List<Integer> v = new ArrayList<>();
            for (String s : m.getAttribute("votes").split(",")) {
                if (!s.isBlank()) v.add(Integer.parseInt(s.trim()));
            }
            votes.put(id(m), v);
            for (Element p : kids(m, "player")) bravos.put(id(m) + "/" + id(p), num(p, "bravos"));
        }
    }

    static List<Element> kids(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
        }
        return list;
    }

    List<Element> all(String name) {
        NodeList nodes = root.getElementsByTagName(name);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    static int num(Element e, String attribute) {
        return Integer.parseInt(e.getAttribute(attribute));
    }

    static int id(Element e) {
        return num(e, "id");
    }

    /** The element of that name and id anywhere in the data, or null. */
    Element find(String name, int id) {
        for (Element e : all(name)) {
            if (e.getAttribute("id").equals(String.valueOf(id))) return e;
        }
        return null;
    }

    /** The club an element sits in. */
    static Element clubOf(Element e) {
        Node n = e;
        while (!n.getNodeName().equals("club")) n = n.getParentNode();
        return (Element) n;
    }

    /** The club's period of that id, or null. */
    static Element period(Element club, int id) {
        for (Element p : kids(club, "period")) {
            if (id(p) == id) return p;
        }
        return null;
    }

    double average(int match) {
        return votes.get(match).stream().mapToInt(Integer::intValue).average().orElse(0);
    }
}

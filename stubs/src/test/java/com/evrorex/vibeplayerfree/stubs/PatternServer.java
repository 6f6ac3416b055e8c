/*
 * Stand-in for the pattern service (the real one can't be had): a plain Java HTTP server on
 * localhost that turns a vibration pattern into the segment code that unnamed.QueueManager plays.
 * SegmentTask POSTs "times=s1,e1,s2,e2,...&intensities=a1,a2,..." (press and release times in ms of
 * the media, one intensity per press); the reply cuts the presses into 5000 ms segments, joined by
 * ";", each "timings:amplitudes" with pauses (amplitude 0) and vibrations alternating from the
 * segment's start. Start it with
 *   java stubs/src/test/java/com/evrorex/vibeplayerfree/stubs/PatternServer.java [port]
 * (default port 8765, the app's default address); tests call PatternServer.start(0).
 */
package com.evrorex.vibeplayerfree.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternServer {

    static final long SEGMENT_MS = 5000;

    private final HttpServer server;

    private PatternServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on localhost; port 0 picks a free one. */
    public static PatternServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String reply;
            try {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                reply = segmentCode(form.get("times"), form.getOrDefault("intensities", ""));
            } catch (Exception e) {
                status = 400;
                reply = "bad pattern: " + e;
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new PatternServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to put into the app's setting "vibeplayer.pattern.service". */
    public String address() {
        return "http://localhost:" + port() + "/segments";
    }

    public void stop() {
        server.stop(0);
    }

    static String segmentCode(String times, String intensities) {
        String[] t = times.split(",");
        String[] a = intensities.isEmpty() ? new String[0] : intensities.split(",");
        List<long[]> presses = new ArrayList<>();
        for (int i = 0; i + 1 < t.length; i += 2) {
            long level = i / 2 < a.length ? Long.parseLong(a[i / 2].trim()) : -1;
            presses.add(new long[]{Long.parseLong(t[i].trim()), Long.parseLong(t[i + 1].trim()), level});
        }
        presses.sort((p, q) -> Long.compare(p[0], q[0]));

        List<StringBuilder[]> segments = new ArrayList<>();
        long cursor = 0;
        for (long[] press : presses) {
            long start = Math.max(press[0], cursor);
            long end = press[1];
            while (start < end) {
                int index = (int) (start / SEGMENT_MS);
                while (segments.size() <= index) segments.add(new StringBuilder[]{new StringBuilder(), new StringBuilder()});
                long segmentStart = index * SEGMENT_MS;
                long pieceEnd = Math.min(end, segmentStart + SEGMENT_MS);
                long from = Math.max(cursor, segmentStart);
                StringBuilder[] segment = segments.get(index);
                if (segment[0].length() > 0) {
                    segment[0].append(",");
                    segment[1].append(",");
                }
                segment[0].append(start - from).append(",").append(pieceEnd - start);
                segment[1].append("0,").append(press[2]);
                cursor = pieceEnd;
                start = pieceEnd;
            }
        }

        StringBuilder code = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) code.append(";");
            if (segments.get(i)[0].length() > 0) code.append(segments.get(i)[0]).append(":").append(segments.get(i)[1]);
        }
        return code.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        PatternServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Pattern service stand-in at " + server.address());
    }
}

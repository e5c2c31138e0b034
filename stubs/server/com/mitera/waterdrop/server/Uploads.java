// Stand-in for the app's file server: uploaded pictures, cropped by the rectangle sent, kept in memory and served over HTTP.
package com.mitera.waterdrop.server;

import static com.mitera.waterdrop.server.StubServer.ok;
import static com.mitera.waterdrop.server.StubServer.reply;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Uploads {

    private final StubServer server;
    /** "fileId.jpg" to the picture's JPEG bytes; ids count from 1. */
    private final Map<String, byte[]> jpegs = new HashMap<>();

    Uploads(StubServer server) {
        this.server = server;
        server.open("/api/file/upload", (u, p) -> upload(p));
        server.serve("/files/", this::send);
    }

    private Map<String, Object> upload(Map<String, String> p) {
        if (StubServer.empty(p.get("file"))) {
            return reply(0, "请选择图片");
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(p.get("file"))));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        if (image == null) {
            return reply(0, "图片格式有误");
        }
        int w = (int) Forum.num(p.get("width")), h = (int) Forum.num(p.get("height"));
        if (w > 0 && h > 0) {
            int x = Math.min(Math.max((int) Forum.num(p.get("x")), 0), image.getWidth() - 1);
            int y = Math.min(Math.max((int) Forum.num(p.get("y")), 0), image.getHeight() - 1);
            image = image.getSubimage(x, y, Math.min(w, image.getWidth() - x), Math.min(h, image.getHeight() - y));
        }
        Map<String, Object> r = ok("上传成功");
        r.put("fileId", store(image));
        return r;
    }

    /** Keeps the picture as a JPEG, served at its URL, and lists it where post/add looks fileIds up; answers its id. */
    long store(BufferedImage image) {
        Forum.Image file = new Forum.Image();
        file.width = image.getWidth();
        file.height = image.getHeight();
        byte[] body = jpeg(image);
        synchronized (this) {
            file.fileId = jpegs.size() + 1;
            file.url = server.baseUrl() + "/files/" + file.fileId + ".jpg";
            jpegs.put(file.fileId + ".jpg", body);
        }
        server.forum.files.put(file.fileId, file);
        return file.fileId;
    }

    private void send(HttpExchange ex) throws IOException {
        byte[] body;
        synchronized (this) {
            body = jpegs.get(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] jpeg(BufferedImage image) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

// Stand-in for the app server at http://app-server.example/, which can't be had here. It answers
// the app's JSON requests (POST /, keyed by sqlKey) from the data in stubs/data.json, and serves
// the files under stubs/files (update.xml, images, the apk). Run alone with main, from the project
// folder; the tests start it in their own JVM.
package appserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer
{
    static final Gson GSON = new Gson();
    static HttpServer server;

    /** messages, menu and users, as in data.json; tests may change them in memory. */
    public static Map<String, List<Map<String, Object>>> data;

    public static void main(String[] args) throws IOException
    {
        start();
        System.out.println("app server stand-in on port 80");
    }

    /** Loads the data file afresh, and starts the server once. */
    public static synchronized void start() throws IOException
    {
        FileReader reader = new FileReader("stubs/data.json");
        data = GSON.fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>()
        {
        }.getType());
        reader.close();
        if (server != null)
        {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body;
                if ("POST".equals(exchange.getRequestMethod()))
                {
                    Map<String, Object> params = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                            new TypeToken<Map<String, Object>>()
                            {
                            }.getType());
                    body = GSON.toJson(answer(params)).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else
                {
                    File file = new File("stubs/files", exchange.getRequestURI().getPath());
                    if (!file.isFile())
                    {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    body = Files.readAllBytes(file.toPath());
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    static synchronized Map<String, Object> answer(Map<String, Object> params)
    {
        String key = String.valueOf(params.get("sqlKey"));
        Map<String, Object> reply = new HashMap<String, Object>();
        Map<String, Object> result = new HashMap<String, Object>();
        reply.put("code", "00");
        reply.put("msg", "成功");
        if ("sql_main_fp_message_client_new".equals(key))
        {
            // The banner: the messages that have an image, newest first.
            List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> message : newestFirst(null))
            {
                if (message.get("PATH") != null)
                {
                    banner.add(message);
                }
            }
            reply.put("data", banner);
        } else if ("sql_fp_message_list_client".equals(key))
        {
            List<Map<String, Object>> messages = newestFirst((String) params.get("in_type"));
            Map<?, ?> page = (Map<?, ?>) params.get("page");
            int size = ((Number) page.get("pageRecordCount")).intValue();
            int from = Math.min(messages.size(), (((Number) page.get("currentPage")).intValue() - 1) * size);
            reply.put("data", messages.subList(from, Math.min(messages.size(), from + size)));
        } else if ("proc_show_menu_lafp".equals(key))
        {
            result.put("OMENULIST", data.get("menu"));
            reply.put("data", result);
        } else if ("WKV1.A_COUNT1".equals(key))
        {
            // One count per menu entry: the messages of its type.
            List<Map<String, Object>> counts = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> entry : data.get("menu"))
            {
                Map<String, Object> count = new HashMap<String, Object>();
                count.put("MENU_NAME", entry.get("NAME"));
                count.put("NUM_COUNT", newestFirst((String) entry.get("state")).size());
                counts.add(count);
            }
            result.put("LIST", counts);
            reply.put("data", result);
        } else if ("proc_user_login".equals(key))
        {
            for (Map<String, Object> user : data.get("users"))
            {
                if (user.get("USER_NAME").equals(params.get("USER_NAME")) && user.get("PASSWORD").equals(params.get("PASSWORD")))
                {
                    result.put("USER_ID", user.get("USER_ID"));
                    result.put("USER_NAME", user.get("USER_NAME"));
                    reply.put("data", result);
                    return reply;
                }
            }
            return failed("用户名或密码错误");
        } else if ("proc_add_browse_times".equals(key))
        {
            for (Map<String, Object> message : data.get("messages"))
            {
                if (message.get("ID").equals(params.get("ID")))
                {
                    message.put("BROWSE_TIMES", ((Number) message.get("BROWSE_TIMES")).intValue() + 1);
                    return reply;
                }
            }
            return failed("消息不存在");
        } else
        {
            return failed("未知的请求 " + key);
        }
        return reply;
    }

    /** The messages of one type, or all when type is null, newest first. */
    static List<Map<String, Object>> newestFirst(String type)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> message : data.get("messages"))
        {
            if (type == null || type.equals(message.get("TYPE")))
            {
                messages.add(message);
            }
        }
        Collections.sort(messages, new Comparator<Map<String, Object>>()
        {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b)
            {
                return String.valueOf(b.get("DATE_TIME")).compareTo(String.valueOf(a.get("DATE_TIME")));
            }
        });
        return messages;
    }

    static Map<String, Object> failed(String msg)
    {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("code", "01");
        reply.put("msg", msg);
        return reply;
    }
}

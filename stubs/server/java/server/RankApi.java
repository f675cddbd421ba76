// Replacement server: the reading list (read/* calls): seasons, joining, rankings computed from the
// members' reading scores, the score tasks and their points.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class RankApi {
    /** Profile tasks and the user field that finishes each. */
    private static final String[][] PROFILE_TASKS = {{"2", "avatar"}, {"3", "nickname"}, {"4", "birthday"}, {"20", "mobile"}};

    static void register(ReplacementServer s) {
        s.api("read/departList", c -> AccountApi.perInstance(s, "departments", c.integer("instanceId")));
        s.api("read/readDataRank", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            JsonObject season = c.fields.containsKey("seasonId") ? s.data.find("seasons", "seasonId", c.str("seasonId"))
                    : currentSeason(s, user.get("instanceId").getAsInt());
            if (season == null) {
                throw new ReplacementServer.Fail(4000, "当前没有赛季");
            }
            JsonObject data = season.deepCopy();
            data.addProperty("readType", scoreRow(s, season, user) == null ? 0 : 1);
            return data;
        });
        s.api("read/startUserReadData", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            JsonObject season = s.data.find("seasons", "seasonId", c.str("seasonId"));
            if (season == null || season != currentSeason(s, user.get("instanceId").getAsInt())) {
                throw new ReplacementServer.Fail(1, "赛季未开始或已结束");
            }
            if (scoreRow(s, season, user) == null) {
                JsonObject row = new JsonObject();
                row.add("seasonId", season.get("seasonId"));
                row.add("userId", user.get("userId"));
                row.addProperty("day", 0);
                row.addProperty("week", 0);
                row.addProperty("season", 0);
                s.data.list("seasonScores").add(row);
            }
            return new JsonObject();
        });
        s.api("read/seasonRank", c -> rank(s, c, s.data.userByToken(c.str("token")), null));
        s.api("read/historyUserSeason", c -> rank(s, c, s.data.find("users", "userId", c.str("userId")), null));
        s.api("read/userDepartRank", c -> rank(s, c, s.data.userByToken(c.str("token")), c.str("departId")));
        s.api("read/historyRankDetails", c -> rank(s, c, s.data.userByToken(c.str("token")), c.str("departId")));
        s.api("read/totalSeasonRank", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            List<JsonObject> ended = new ArrayList<>();
            for (JsonElement e : AccountApi.perInstance(s, "seasons", user.get("instanceId").getAsInt())) {
                if (e.getAsJsonObject().get("end").getAsLong() < now()) {
                    ended.add(e.getAsJsonObject());
                }
            }
            ended.sort(Comparator.comparingLong((JsonObject o) -> o.get("end").getAsLong()).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject season : ended) {
                JsonObject item = season.deepCopy();
                JsonObject mine = persons(s, season, "season", null, user).mine;
                item.add("userRank", mine.get("rank").getAsString().isEmpty() ? null : mine);
                boolean byCount = season.getAsJsonObject("configList").getAsJsonObject("depart")
                        .get("showType").getAsString().startsWith("2");
                Ranking departs = departs(s, season, 0, byCount, user);
                item.add("departRank", departs.mine == null ? null : departs.mine);
                result.add(item);
            }
            return result;
        });
        s.api("read/getUserReadDataList", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            JsonArray groups = s.data.list("scoreTasks").deepCopy();
            for (JsonElement group : groups) {
                for (JsonElement task : group.getAsJsonObject().getAsJsonArray("tasks")) {
                    task.getAsJsonObject().addProperty("conditionStatus", progress(s, user, task.getAsJsonObject().get("taskId").getAsInt()));
                }
            }
            return groups;
        });
        s.api("read/receiveTaskScore", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            int taskId = c.integer("taskId");
            JsonObject task = null;
            for (JsonElement group : s.data.list("scoreTasks")) {
                for (JsonElement t : group.getAsJsonObject().getAsJsonArray("tasks")) {
                    if (t.getAsJsonObject().get("taskId").getAsInt() == taskId) {
                        task = t.getAsJsonObject();
                    }
                }
            }
            String field = null;
            for (String[] profileTask : PROFILE_TASKS) {
                field = profileTask[0].equals(String.valueOf(taskId)) ? profileTask[1] : field;
            }
            if (task == null || field == null) {
                throw new ReplacementServer.Fail(1, "该任务没有可领取的积分");
            }
            if (progress(s, user, taskId) >= task.get("condition").getAsInt()) {
                throw new ReplacementServer.Fail(1, "积分已领取");
            }
            if (!user.has(field) || user.get(field).getAsString().isEmpty()) {
                throw new ReplacementServer.Fail(1, "请先完善资料");
            }
            JsonObject row = new JsonObject();
            row.add("userId", user.get("userId"));
            row.addProperty("taskId", taskId);
            row.add("conditionStatus", task.get("condition"));
            s.data.list("taskProgress").add(row);
            JsonObject season = currentSeason(s, user.get("instanceId").getAsInt());
            JsonObject scores = season == null ? null : scoreRow(s, season, user);
            if (scores != null) {
                for (String period : new String[]{"day", "week", "season"}) {
                    scores.addProperty(period, scores.get(period).getAsInt() + task.get("score").getAsInt());
                }
            }
            return new JsonObject();
        });
        s.api("read/readDataTasks", c -> {
            s.data.userByToken(c.str("token"));
            JsonArray tips = new JsonArray();
            for (JsonElement group : s.data.list("scoreTasks")) {
                JsonObject tip = new JsonObject();
                tip.add("typeName", group.getAsJsonObject().get("name"));
                tip.add("typeIntro", group.getAsJsonObject().get("intro"));
                JsonArray tasks = new JsonArray();
                for (JsonElement task : group.getAsJsonObject().getAsJsonArray("tasks")) {
                    JsonObject intro = new JsonObject();
                    intro.add("taskIntro", task.getAsJsonObject().get("intro"));
                    tasks.add(intro);
                }
                tip.add("tasks", tasks);
                tips.add(tip);
            }
            return tips;
        });
    }

    /** A whole ranking: its rows, best first, and the caller's row (rank "" when not ranked). */
    static class Ranking {
        final List<JsonObject> rows = new ArrayList<>();
        JsonObject mine;
    }

    /**
     * One page of a ranking. rankType 1/2/3 persons by the day's, week's or season's points, 6 the
     * members of departId (persons) or, without departId, the top departments by average, 7
     * departments by head count, 8 departments below departId by average.
     */
    private static JsonObject rank(ReplacementServer s, ReplacementServer.Call c, JsonObject user, String departId) {
        JsonObject season = s.data.find("seasons", "seasonId", c.str("seasonId"));
        if (season == null || user == null) {
            throw new ReplacementServer.Fail(1, "赛季不存在");
        }
        int type = c.integer("rankType");
        int parent = departId == null ? 0 : Integer.parseInt(departId);
        Ranking ranking;
        if (type <= 3 || (type == 6 && departId != null)) {
            String period = type == 1 ? "day" : type == 2 ? "week" : "season";
            ranking = persons(s, season, period, departId == null ? null : parent, user);
        } else {
            ranking = departs(s, season, parent, type == 7, user);
        }
        int page = c.integer("page");
        int size = c.integer("pageSize");
        JsonArray all = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, ranking.rows.size()); i++) {
            all.add(ranking.rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("mine", ranking.mine);
        result.add("all", all);
        return result;
    }

    /** The season's members (of the department's subtree when one is given) by their points. */
    private static Ranking persons(ReplacementServer s, JsonObject season, final String period, Integer depart, JsonObject user) {
        Ranking ranking = new Ranking();
        for (JsonElement e : s.data.list("seasonScores")) {
            JsonObject scores = e.getAsJsonObject();
            JsonObject member = s.data.find("users", "userId", scores.get("userId").getAsInt());
            if (scores.get("seasonId").equals(season.get("seasonId"))
                    && (depart == null || within(s, member.get("departId").getAsInt(), depart))) {
                JsonObject row = new JsonObject();
                row.add("userId", member.get("userId"));
                row.add("userName", member.get("nickname"));
                row.add("photo", member.get("avatar"));
                JsonObject dept = s.data.find("departments", "id", member.get("departId").getAsInt());
                row.addProperty("departName", dept == null ? "" : dept.get("name").getAsString());
                row.addProperty("departId", member.get("departId").getAsString());
                row.addProperty("score", scores.get(period).getAsString());
                ranking.rows.add(row);
            }
        }
        ranking.rows.sort(Comparator.comparingInt((JsonObject o) -> -o.get("score").getAsInt())
                .thenComparingInt(o -> o.get("userId").getAsInt()));
        ranking.mine = mine(ranking.rows, "userId", user.get("userId").getAsString());
        if (ranking.mine.get("rank").getAsString().isEmpty()) {
            ranking.mine.addProperty("userName", user.get("nickname").getAsString());
            ranking.mine.addProperty("score", "0");
        }
        return ranking;
    }

    /** The departments directly below parent (0: the top ones) by their members' average points or head count. */
    private static Ranking departs(ReplacementServer s, JsonObject season, int parent, boolean byCount, JsonObject user) {
        Ranking ranking = new Ranking();
        String userDepart = null;
        for (JsonElement e : AccountApi.perInstance(s, "departments", season.get("instanceId").getAsInt())) {
            JsonObject dept = e.getAsJsonObject();
            if (parentOf(dept) != parent) {
                continue;
            }
            int count = 0;
            int sum = 0;
            for (JsonObject member : persons(s, season, "season", dept.get("id").getAsInt(), user).rows) {
                count++;
                sum += member.get("score").getAsInt();
            }
            JsonObject row = new JsonObject();
            row.add("departId", dept.get("id"));
            row.add("departName", dept.get("name"));
            double score = byCount ? count : count == 0 ? 0 : (double) sum / count;
            row.addProperty("score", score == Math.floor(score) ? String.valueOf((long) score) : String.format("%.1f", score));
            row.addProperty("value", score);
            ranking.rows.add(row);
            if (within(s, user.get("departId").getAsInt(), dept.get("id").getAsInt())) {
                userDepart = dept.get("id").getAsString();
            }
        }
        ranking.rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("value").getAsDouble()));
        ranking.mine = userDepart == null ? null : mine(ranking.rows, "departId", userDepart);
        return ranking;
    }

    private static JsonObject mine(List<JsonObject> rows, String key, String id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get(key).getAsString().equals(id)) {
                JsonObject mine = rows.get(i).deepCopy();
                mine.addProperty("rank", String.valueOf(i + 1));
                return mine;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("rank", "");
        return none;
    }

    /** Whether the department is ancestor or itself. */
    private static boolean within(ReplacementServer s, int depart, int ancestor) {
        for (JsonObject d = s.data.find("departments", "id", depart); d != null; d = s.data.find("departments", "id", parentOf(d))) {
            if (d.get("id").getAsInt() == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static int parentOf(JsonObject dept) {
        return dept.has("parentId") ? dept.get("parentId").getAsInt() : 0;
    }

    private static JsonObject scoreRow(ReplacementServer s, JsonObject season, JsonObject user) {
        for (JsonElement e : s.data.list("seasonScores")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("seasonId").equals(season.get("seasonId")) && row.get("userId").equals(user.get("userId"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject currentSeason(ReplacementServer s, int instanceId) {
        for (JsonElement e : AccountApi.perInstance(s, "seasons", instanceId)) {
            JsonObject season = e.getAsJsonObject();
            if (season.get("start").getAsLong() <= now() && now() < season.get("end").getAsLong()) {
                return season;
            }
        }
        return null;
    }

    private static int progress(ReplacementServer s, JsonObject user, int taskId) {
        int status = 0;
        for (JsonElement e : s.data.list("taskProgress")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("userId").equals(user.get("userId")) && row.get("taskId").getAsInt() == taskId) {
                status = row.get("conditionStatus").getAsInt();
            }
        }
        return status;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

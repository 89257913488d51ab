package standin;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The company directory: enterprises, their departments (a tree under the enterprise, pid 0 at the
 * top) and their employees (registered accounts, each in one department). The creator of an
 * enterprise edits it; its employees see it on their contacts tab.
 */
public final class CompanyApi implements StubServer.Module {
    static final int NO_SUCH_ENT = 1501;
    static final int NOT_CREATOR = 1502;
    static final int NO_SUCH_DEPART = 1503;
    static final int NOT_REGISTERED = 1504;
    static final int ALREADY_EMPLOYEE = 1505;
    static final int NO_SUCH_EMPLOYEE = 1506;
    static final int EMPTY_NAME = 1507;

    public static final class Ent {
        public final int id;
        public final long owner;
        public String name;
        public final String created;
        public String updated;
        public final Map<Integer, Depart> departs = new LinkedHashMap<>();
        /** Employee account id to the employee. */
        public final Map<Long, Employee> employees = new LinkedHashMap<>();

        Ent(int id, String name, long owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            this.created = this.updated = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    public static final class Depart {
        public final int id, pid;
        public String name;

        Depart(int id, int pid, String name) {
            this.id = id;
            this.pid = pid;
            this.name = name;
        }
    }

    public static final class Employee {
        public final long custid;
        public int departid;
        public String nickname, position;

        Employee(long custid, int departid, String nickname, String position) {
            this.custid = custid;
            this.departid = departid;
            this.nickname = nickname;
            this.position = position;
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1);
    public final Map<Integer, Ent> ents = new LinkedHashMap<>();
    private Store store;

    /** Makes an enterprise with its creator, as createEnt does. */
    public synchronized Ent createEnt(Store.User owner, String name) {
        Ent e = new Ent(ids.getAndIncrement(), name, owner.id);
        ents.put(e.id, e);
        return e;
    }

    private interface EntRoute {
        Object handle(Req r, Store.User u, Ent e) throws Exception;
    }

    /** A path that changes enterprise entid: only its creator may call it. */
    private void route(StubServer s, String path, EntRoute route) {
        s.route(path, r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                Ent e = ents.get(r.getInt("entid", 0));
                if (e == null) {
                    return StubServer.fail(NO_SUCH_ENT, "企业不存在");
                }
                if (e.owner != u.id) {
                    return StubServer.fail(NOT_CREATOR, "只有企业创建者才能修改");
                }
                Object out = route.handle(r, u, e);
                e.updated = String.valueOf(System.currentTimeMillis() / 1000);
                return out;
            }
        });
    }

    @Override
    public void register(StubServer s) {
        store = s.store;

        s.route("Organization/Organization/createEnt", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String name = r.get("entname").trim();
            if (name.isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入企业名称");
            }
            return J.put(StubServer.ok(J.o("entid", createEnt(u, name).id)), "msg", "创建成功");
        });

        route(s, "Organization/Organization/updateEnt", (r, u, e) -> {
            String name = r.get("entname").trim();
            if (name.isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入企业名称");
            }
            e.name = name;
            return J.o("status", 0, "msg", "修改成功");
        });

        s.route("Organization/Organization/getEntList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (Ent e : ents.values()) {
                    if (r.getInt("type", 1) == 2 || e.owner == u.id || e.employees.containsKey(u.id)) {
                        list.put(J.o("entid", e.id, "entname", e.name, "logo", "", "custid", String.valueOf(e.owner),
                                "status", 1, "createtime", e.created, "updatetime", e.updated,
                                "owner", store.userById(e.owner).nickname, "_iscreator", e.owner == u.id ? 1 : 0));
                    }
                }
            }
            return StubServer.ok(list);
        });

        s.route("Organization/Organization/getDepartList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                Ent e = ents.get(r.getInt("entid", 0));
                if (e == null) {
                    return StubServer.fail(NO_SUCH_ENT, "企业不存在");
                }
                int at = r.getInt("departid", 0);
                JSONArray departs = new JSONArray(), custs = new JSONArray();
                for (Depart d : e.departs.values()) {
                    if (d.pid == at) {
                        departs.put(J.o("departid", d.id, "departname", d.name, "pid", d.pid));
                    }
                }
                for (Employee m : e.employees.values()) {
                    if (m.departid == at) {
                        custs.put(J.o("custid", String.valueOf(m.custid), "nickname", m.nickname,
                                "mobile", store.userById(m.custid).phone, "position", m.position));
                    }
                }
                return StubServer.ok(J.o("_iscreator", e.owner == u.id ? 1 : 0, "departs", departs, "custs", custs));
            }
        });

        route(s, "Organization/Organization/createDepart", (r, u, e) -> {
            String name = r.get("departname").trim();
            int pid = r.getInt("pid", 0);
            if (name.isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入部门名称");
            }
            if (pid != 0 && !e.departs.containsKey(pid)) {
                return StubServer.fail(NO_SUCH_DEPART, "部门不存在");
            }
            Depart d = new Depart(ids.getAndIncrement(), pid, name);
            e.departs.put(d.id, d);
            return J.o("status", 0, "msg", "添加成功");
        });

        route(s, "Organization/Organization/updateDepart", (r, u, e) -> {
            Depart d = e.departs.get(r.getInt("departid", 0));
            String name = r.get("departname").trim();
            if (d == null) {
                return StubServer.fail(NO_SUCH_DEPART, "部门不存在");
            }
            if (name.isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入部门名称");
            }
            d.name = name;
            return J.o("status", 0, "msg", "修改成功");
        });

        route(s, "Organization/Organization/addEntCust", (r, u, e) -> {
            int depart = r.getInt("departid", 0);
            Store.User m = store.userByPhone(r.get("mobile").trim());
            if (depart != 0 && !e.departs.containsKey(depart)) {
                return StubServer.fail(NO_SUCH_DEPART, "部门不存在");
            }
            if (r.get("nickname").trim().isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入姓名");
            }
            if (m == null) {
                return StubServer.fail(NOT_REGISTERED, "该手机号还未注册");
            }
            if (e.employees.containsKey(m.id)) {
                return StubServer.fail(ALREADY_EMPLOYEE, "该员工已在企业中");
            }
            e.employees.put(m.id, new Employee(m.id, depart, r.get("nickname").trim(), r.get("position").trim()));
            return J.o("status", 0, "msg", "添加成功");
        });

        route(s, "Organization/Organization/updateEntCust", (r, u, e) -> {
            Employee m = e.employees.get(r.getLong("custid", 0));
            if (m == null) {
                return StubServer.fail(NO_SUCH_EMPLOYEE, "该员工不在企业中");
            }
            if (r.get("nickname").trim().isEmpty()) {
                return StubServer.fail(EMPTY_NAME, "请输入姓名");
            }
            m.nickname = r.get("nickname").trim();
            m.position = r.get("position").trim();
            return J.o("status", 0, "msg", "修改成功");
        });

        route(s, "Organization/Organization/delEntCust", (r, u, e) -> {
            List<Long> gone = new ArrayList<>();
            for (String id : r.get("custids").split(",")) {
                Employee m = e.employees.get(parse(id));
                if (m != null && m.departid == r.getInt("departid", 0)) {
                    gone.add(m.custid);
                }
            }
            if (gone.isEmpty()) {
                return StubServer.fail(NO_SUCH_EMPLOYEE, "该员工不在企业中");
            }
            e.employees.keySet().removeAll(gone);
            return J.o("status", 0, "msg", "删除成功");
        });
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}

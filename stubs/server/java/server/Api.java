// Part of the stand-in for the app's backend server (the real one can't be had): every call the app
// makes, answered from the in-memory Data and changing it. JSON keys are the app's model field names.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data.BarCode;
import server.Data.Cause;
import server.Data.Customer;
import server.Data.Employee;
import server.Data.Notice;
import server.Data.Order;
import server.Data.Part;
import server.Data.Phenomenon;
import server.Data.Photo;
import server.Data.Product;
import server.Data.ProductType;
import server.Data.UsedPart;
import server.StubServer.Fail;
import server.StubServer.Req;

class Api {
	static final String NO_DATE = "0001-01-01 00:00:00";
	private final StubServer server;
	/** route (lower case) → verb; the app's calls, nothing else. */
	private static final Map<String, String> VERBS = new HashMap<>();

	static {
		String[] post = {"login/employee", "crash/savecrash", "order/getorders", "order/rejectorder", "order/cancelservice3",
				"order/saveinstallfinishinfo", "order/saverepairfinishinfo2", "order/savepartused3", "product/getproducts",
				"upload/uploadimage2", "gps/uploadlocation", "push/settag2"};
		String[] get = {"order/getnewcount", "employee/getemployeedetail", "order/getordercount", "order/getaftercareordercount",
				"order/setvisit", "order/getorderdetail", "order/graborder", "order/acceptorder", "order/changereservation",
				"user/addphone", "order/getfinishinfo2", "order/getconkouttype2", "order/getoutcause2", "product/getproducttype",
				"order/getallparts", "order/getpartused", "order/getphotocount1", "upload/getphotos", "upload/getphotolocation",
				"notice/getnotices1"};
		for (String r : post) VERBS.put(r, "POST");
		for (String r : get) VERBS.put(r, "GET");
	}

	Api(StubServer server) {
		this.server = server;
	}

	void check(Req r) {
		String verb = VERBS.get(r.route.toLowerCase());
		if (verb == null) throw new Fail(404, "找不到接口:" + r.route);
		if (!verb.equals(r.verb)) throw new Fail(405, "不支持的请求方式:" + r.verb);
	}

	boolean needsSession(String route) {
		String k = route.toLowerCase();
		return !k.equals("login/employee") && !k.equals("crash/savecrash");
	}

	Object handle(Data d, Req r) {
		switch (r.route.toLowerCase()) {
			case "login/employee": return login(d, r);
			case "crash/savecrash": return saveCrash(d, r);
			case "order/getnewcount": return newCount(d, r);
			case "employee/getemployeedetail": return employeeDetail(d, r);
			case "order/getordercount": return orderCount(d, r);
			case "order/getorders": return orders(d, r);
			case "order/getaftercareordercount": return afterCareCount(d, r);
			case "order/setvisit": return setVisit(d, r);
			case "order/getorderdetail": return orderDetail(d, r);
			case "order/graborder": return grab(d, r);
			case "order/acceptorder": return accept(d, r, false);
			case "order/changereservation": return accept(d, r, true);
			case "order/rejectorder": return reject(d, r);
			case "order/cancelservice3": return cancel(d, r);
			case "user/addphone": return addPhone(d, r);
			case "order/getfinishinfo2": return finishInfo(d, r);
			case "order/saveinstallfinishinfo": return saveFinish(d, r, true);
			case "order/saverepairfinishinfo2": return saveFinish(d, r, false);
			case "order/getconkouttype2": return phenomena(d, d.product(r.q("productGuid")));
			case "order/getoutcause2": return causes(d, r.q("phenomenonGuid"), r.q("mainGuid"));
			case "product/getproducttype": return productTypes(d);
			case "product/getproducts": return products(d, r);
			case "order/getallparts": return allParts(d, r);
			case "order/savepartused3": return savePartUsed(d, r);
			case "order/getpartused": return partUsed(d, r);
			case "order/getphotocount1": return photoCount(d, r);
			case "upload/getphotos": return photos(d, r);
			case "upload/uploadimage2": return uploadImage(d, r);
			case "upload/getphotolocation": return photoLocation(d, r);
			case "notice/getnotices1": return notices(d, r);
			case "gps/uploadlocation": return uploadLocation(d, r);
			case "push/settag2": return setTag(d, r);
			default: throw new Fail(404, "找不到接口:" + r.route);
		}
	}

	// ---- helpers ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> msg(boolean ok, String message) {
		return obj("Message", message, "Sucess", ok);
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double n(JsonObject o, String key) {
		try {
			return Double.parseDouble(s(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String or(String v, String def) {
		return v == null || v.isEmpty() ? def : v;
	}

	static boolean unset(String date) {
		return date == null || date.isEmpty() || date.startsWith("0001-01-01") || date.startsWith("1900-01-01");
	}

	private Order order(Data d, String guid) {
		Order o = d.order(guid);
		if (o == null) throw new Fail(404, "服务单不存在");
		return o;
	}

	private Order order(Data d, Req r, String key) {
		Order o = order(d, r.q(key));
		if (r.query.containsKey("orderType") && r.qi("orderType", -1) != o.OrderType) throw new Fail(404, "服务单不存在");
		return o;
	}

	/** The technician's own order in the given list, or a refusal. */
	private static boolean mine(Order o, Req r, int... lists) {
		if (o.EmployeeID == null || !o.EmployeeID.equals(r.q("employeeID"))) return false;
		for (int l : lists) if (o.ListType == l) return true;
		return false;
	}

	private static List<Map<String, Object>> dic(Data d, String name) {
		List<Map<String, Object>> list = new ArrayList<>();
		List<String> items = d.Dictionaries.get(name);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				list.add(obj("DocGuid", name + "-" + (i + 1), "ItemName", items.get(i), "ItemValue", String.valueOf(i + 1)));
			}
		}
		return list;
	}

	// ---- account ----

	private Object login(Data d, Req r) {
		if (!r.https) throw new Fail(401, "请通过安全连接登录");
		JsonObject b = r.json();
		for (Employee e : d.Employees) {
			if (e.Mobile.equals(s(b, "Mobile").trim()) && e.Code.equalsIgnoreCase(s(b, "Code").trim())
					&& e.Password.equalsIgnoreCase(s(b, "Password"))) {
				r.newSession = server.openSession(e.UserId);
				return obj("UserType", 0, "Mobile", e.Mobile, "UserName", e.UserName, "Certified", e.Certified,
						"UserId", e.UserId, "CompanyId", e.CompanyId, "NeedSetPassword", false, "Code", e.Code);
			}
		}
		throw new Fail(401, "手机号码、工号或密码错误");
	}

	private Object saveCrash(Data d, Req r) {
		JsonObject b = r.json();
		if (s(b, "Crash").trim().isEmpty()) return msg(false, "崩溃信息为空");
		b.addProperty("ReceivedOn", Data.now());
		d.Crashes.add(b);
		return msg(true, "保存成功");
	}

	private Object newCount(Data d, Req r) {
		int wait = 0, unread = 0;
		for (Order o : d.Orders) if (mine(o, r, 1)) wait++;
		for (Notice n : d.Notices) if (n.ReadCount == 0) unread++;
		return obj("WaitCount", wait, "NoticeCount", unread);
	}

	private Object employeeDetail(Data d, Req r) {
		Employee e = d.employee(r.q("employeeID"));
		if (e == null) throw new Fail(404, "技师不存在");
		int count = 0;
		for (Order o : d.Orders) if (mine(o, r, 3, 4, 5) && o.DelType != 2) count++;
		return obj("EmployeeId", e.UserId, "RealName", e.UserName, "FullName", e.FullName, "Logo", or(e.Logo, ""),
				"Code", e.Code, "Mobile", e.Mobile, "Rate", e.Rate, "Compare", e.Compare, "OrderCount", count,
				"JoinInDate", e.JoinInDate, "LicenceDate", e.LicenceDate, "OrganizationId", e.OrganizationId);
	}

	// ---- lists ----

	private Object orderCount(Data d, Req r) {
		int grab = 0;
		for (Order o : d.Orders) if (o.ListType == 0 && o.EmployeeID == null) grab++;
		return obj("GrabCount", grab, "WaitCount", count(d, r, 1), "ProcessingCount", count(d, r, 2), "FinshCount", count(d, r, 3));
	}

	private static int count(Data d, Req r, int list) {
		int n = 0;
		for (Order o : d.Orders) if (mine(o, r, list)) n++;
		return n;
	}

	private static boolean inList(Order o, Req r, int list) {
		return list == 0 ? o.ListType == 0 && o.EmployeeID == null : mine(o, r, list);
	}

	private static boolean matches(Data d, Order o, String key) {
		if (key.isEmpty()) return true;
		Customer c = d.customer(o.ConsumerGuid);
		if (o.DocNo.toLowerCase().contains(key.toLowerCase())) return true;
		if (c == null) return false;
		if (c.Name.contains(key) || or(c.Mobile, "").contains(key) || or(c.Phone, "").contains(key)) return true;
		for (String p : c.OtherPhones) if (p.contains(key)) return true;
		return false;
	}

	private Object orders(Data d, Req r) {
		int list = r.qi("orderListType", 0), type = r.qi("orderType", 0);
		String key = s(r.json(), "SearchKey").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		int icount = 0, mcount = 0;
		for (Order o : d.Orders) {
			if (!inList(o, r, list) || !matches(d, o, key)) continue;
			if (o.OrderType == 0) icount++;
			else mcount++;
			if (o.OrderType == type) rows.add(listItem(d, o));
		}
		return obj("ICount", icount, "MCount", mcount,
				"Item", StubServer.page(rows, r.qi("pageIndex", 1), r.qi("pageSize", 0)));
	}

	private static Map<String, Object> listItem(Data d, Order o) {
		Customer c = d.customer(o.ConsumerGuid);
		return obj("DocGuid", o.DocGuid, "DocNo", o.DocNo, "ConsumerName", c.Name, "ConsumerMobile", or(c.Mobile, ""),
				"ConsumerPhone", or(c.Phone, ""), "Address", o.Address, "Path", or(o.Path, ""), "Source", or(o.Source, ""),
				"BespeakOn", or(o.BespeakOn, NO_DATE), "ProductBigType", or(o.ProductBigType, ""),
				"reminder", o.Reminder, "snatch", o.Snatch, "delType", o.DelType);
	}

	private Object afterCareCount(Data d, Req r) {
		return obj("UnFinishedCount", count(d, r, 4), "FinishedCount", count(d, r, 5));
	}

	private Object setVisit(Data d, Req r) {
		Order o = order(d, r, "orderID");
		if (mine(o, r, 5)) return msg(false, "该单已回访");
		if (!mine(o, r, 4)) return msg(false, "该单不是您的待回访单");
		o.ListType = 5;
		o.VisitedOn = Data.now();
		return msg(true, "已记录回访");
	}

	// ---- order detail and actions ----

	private Object orderDetail(Data d, Req r) {
		Order o = order(d, r, "docGuid");
		Customer c = d.customer(o.ConsumerGuid);
		Employee e = o.EmployeeID == null ? null : d.employee(o.EmployeeID);
		List<Map<String, Object>> photos = new ArrayList<>();
		for (Photo p : d.photos(o.DocGuid)) photos.add(photo(p));
		return obj("ID", o.ID, "DocGuid", o.DocGuid, "DocNo", o.DocNo, "ConsumerGuid", o.ConsumerGuid,
				"ConsumerName", c.Name, "ConsumerMobile", or(c.Mobile, ""), "ConsumerPhone", or(c.Phone, ""),
				"ConsumerMobile2", String.join(",", c.OtherPhones), "Address", o.Address, "CityName", or(o.CityName, ""),
				"Product", or(o.Product, ""), "ProductType", or(o.ProductType, ""), "Remark1", or(o.Remark1, ""),
				"Source", or(o.Source, ""), "Dispaching", or(o.Dispaching, e == null ? "" : e.UserName),
				"NoVisitReason", dic(d, "NoVisitReason"), "CanReject", o.CanReject && o.ListType == 1,
				"TalkOn", or(o.BespeakOn, NO_DATE), "TalkDesc", or(o.TalkDesc, ""), "Photos", photos,
				"DelType", o.DelType, "Snatch", o.Snatch);
	}

	private Object grab(Data d, Req r) {
		Order o = order(d, r, "docGuid");
		Employee e = d.employee(r.q("employeeID"));
		if (e == null) throw new Fail(404, "技师不存在");
		if (o.ListType != 0 || o.EmployeeID != null) return msg(false, "抢单失败,该单已被抢");
		o.EmployeeID = e.UserId;
		o.ListType = 1;
		o.Dispaching = e.UserName;
		return msg(true, "抢单成功,请尽快与客户联系");
	}

	private Object accept(Data d, Req r, boolean change) {
		Order o = order(d, r, "docGuid");
		String on = r.q("bespeakOn");
		if (!mine(o, r, change ? 2 : 1)) return msg(false, change ? "该单不在处理中" : "该单不在待上门列表中");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			f.parse(on);
		} catch (Exception ex) {
			return msg(false, "预约时间不正确");
		}
		o.BespeakOn = on;
		o.ListType = 2;
		return msg(true, change ? "另约成功" : "受理成功");
	}

	private Object reject(Data d, Req r) {
		Order o = order(d, r, "docGuid");
		String remark = s(r.json(), "Remark").trim();
		if (!mine(o, r, 1)) return msg(false, "该单不在待上门列表中");
		if (!o.CanReject) return msg(false, "该单不能退单");
		if (remark.isEmpty()) return msg(false, "请输入退单原因");
		o.ListType = -1;
		o.RejectedBy = o.EmployeeID;
		o.EmployeeID = null;
		o.RejectRemark = remark;
		return msg(true, "退单成功");
	}

	private Object cancel(Data d, Req r) {
		Order o = order(d, r, "orderID");
		JsonObject b = r.json();
		String closed = s(b, "ClosedCause"), reason = s(b, "Reason"), remark = s(b, "Remark").trim();
		if (!mine(o, r, 1, 2)) return msg(false, "该单不能取消服务");
		if (!closed.equals("已上门服务") && !closed.equals("未上门服务")) return msg(false, "请选择取完工类型");
		List<String> reasons = d.Dictionaries.get("NoVisitReason");
		if (reasons == null || !reasons.contains(reason)) return msg(false, "请选择取消服务原因");
		if (reason.equals("其它原因") && remark.isEmpty()) return msg(false, "请输入其它原因");
		o.ListType = 3;
		o.DelType = 2;
		o.ClosedCause = closed;
		o.Reason = reason;
		o.CancelRemark = remark;
		o.FinishedOn = Data.now();
		return msg(true, "取消服务成功");
	}

	private Object addPhone(Data d, Req r) {
		order(d, r, "orderID");
		Customer c = d.customer(r.q("consumerGuid"));
		if (c == null) throw new Fail(404, "客户不存在");
		String phone = r.q("phone").trim();
		Map<String, Object> m;
		if (r.qi("phoneType", 0) == 0 ? !phone.matches("1\\d{10}") : !phone.matches("[0-9-]{7,13}")) {
			m = msg(false, r.qi("phoneType", 0) == 0 ? "手机号码格式不正确" : "电话号码格式不正确");
		} else if (phone.equals(c.Mobile) || phone.equals(c.Phone) || c.OtherPhones.contains(phone)) {
			m = msg(false, "该号码已存在");
		} else {
			c.OtherPhones.add(phone);
			m = msg(true, "添加成功");
		}
		m.put("AddPhone", String.join(",", c.OtherPhones));
		return m;
	}

	// ---- finishing ----

	private Map<String, Object> latLng(Data d, Order o, Req r) {
		Employee e = d.employee(o.EmployeeID != null ? o.EmployeeID : r.q("employeeID"));
		return obj("Latitude", e == null ? 0 : e.Latitude, "Longitude", e == null ? 0 : e.Longitude);
	}

	private Object finishInfo(Data d, Req r) {
		Order o = order(d, r, "orderID");
		boolean install = o.OrderType == 0;
		String dk = install ? "InstallDetail" : "RepairDetail", ak = dk + "App";
		JsonObject detail = o.Finish != null && o.Finish.has(dk) ? o.Finish.getAsJsonObject(dk).deepCopy() : new JsonObject();
		JsonObject app = o.Finish != null && o.Finish.has(ak) ? o.Finish.getAsJsonObject(ak).deepCopy() : new JsonObject();
		detail.addProperty("DocGuid", o.DocGuid);
		detail.addProperty("DocNo", o.DocNo);
		detail.addProperty("ID", o.ID);
		Product p = install ? null : d.product(o.ProductGuid);
		String[][] defaults = {{"ClosedCause", ""}, {"ServerType", ""}, {"Remark2", ""}, {"BarCode", ""},
				{"Product", p == null ? "" : p.Name}, {"ProductGuid", p == null ? "" : p.DocGuid},
				{"ProductType", p == null ? "" : d.productType(p.ProductTypeGuid).ProductTypeName}, {"ProductMold", p == null ? "" : p.Type},
				{"BuyDate", NO_DATE}, {"ProductionDate", NO_DATE}};
		for (String[] kv : defaults) if (!detail.has(kv[0])) detail.addProperty(kv[0], kv[1]);
		app.addProperty("MainGuid", o.DocGuid);
		if (!app.has("FeekBack")) app.addProperty("FeekBack", "");
		Map<String, Object> result = obj(dk, detail, ak, app, "LatLng", latLng(d, o, r));
		if (install) {
			for (String[] kv : new String[][]{{"Shop", ""}, {"InstallationSite", ""}, {"BarProving", ""}, {"BarProving2", ""}}) {
				if (!detail.has(kv[0])) detail.addProperty(kv[0], kv[1]);
			}
			for (String[] kv : new String[][]{{"OldMachineBrand", ""}, {"HousesType", ""}}) {
				if (!app.has(kv[0])) app.addProperty(kv[0], kv[1]);
			}
			result.put("OldMachineBrand", dic(d, "OldMachineBrand"));
			result.put("HouseSize", dic(d, "HouseSize"));
			result.put("InstallationSite", dic(d, "InstallationSite"));
		} else {
			for (String k : new String[]{"ConkOut", "ConkOutCause", "FaultDescription", "CauseName", "CauseType", "phenomenon"}) {
				if (!detail.has(k)) detail.addProperty(k, "");
			}
			Product dp = d.product(s(detail, "ProductGuid"));
			result.put("ConkOutType", phenomena(d, dp));
			String conkOut = s(detail, "ConkOut");
			List<Object> causes = new ArrayList<>();
			for (Phenomenon ph : d.Phenomena) {
				if (ph.DocGuid.equalsIgnoreCase(conkOut)) causes = causes(d, ph.phenomenonGuid, ph.DocGuid);
			}
			result.put("ConkOutCause", causes);
		}
		return result;
	}

	private Object saveFinish(Data d, Req r, boolean install) {
		Order o = order(d, r, "orderID");
		if ((o.OrderType == 0) != install) throw new Fail(404, "服务单不存在");
		if (!mine(o, r, 2)) return msg(false, "该服务单不在处理中");
		JsonObject b = r.json();
		String dk = install ? "InstallDetail" : "RepairDetail", ak = dk + "App";
		if (!b.has(dk) || !b.get(dk).isJsonObject()) return msg(false, "完工信息不完整");
		JsonObject detail = b.getAsJsonObject(dk);
		JsonObject app = b.has(ak) && b.get(ak).isJsonObject() ? b.getAsJsonObject(ak) : new JsonObject();
		detail.addProperty("DocGuid", o.DocGuid);
		detail.addProperty("DocNo", o.DocNo);
		detail.addProperty("ID", o.ID);
		if (r.qi("isSave", 1) == 0) {
			String refusal = install ? installRefusal(d, o, detail) : repairRefusal(d, o, detail);
			if (refusal != null) return msg(false, refusal);
		}
		o.Finish = new JsonObject();
		o.Finish.add(dk, detail);
		o.Finish.add(ak, app);
		if (r.qi("isSave", 1) != 0) return msg(true, "保存成功");
		if (install) d.barCode(s(detail, "BarCode").trim()).InstallCount++;
		o.ListType = 3;
		o.DelType = 0;
		o.ClosedCause = s(detail, "ClosedCause");
		o.FinishedOn = Data.now();
		return msg(true, "完工成功");
	}

	private static int[] photoCounts(Data d, Order o) {
		int all = 0, voucher = 0;
		for (Photo p : d.photos(o.DocGuid)) {
			all++;
			if (Data.isVoucher(p)) voucher++;
		}
		return new int[]{all, voucher};
	}

	private static String installRefusal(Data d, Order o, JsonObject detail) {
		BarCode bc = d.barCode(s(detail, "BarCode").trim());
		if (s(detail, "BarCode").trim().isEmpty()) return "请先扫描产品条码";
		if (bc == null) return "条码不存在,请重新扫描";
		if (!bc.ProductGuid.equals(s(detail, "ProductGuid"))) return "产品与条码不符,请重新扫描";
		if (s(detail, "ClosedCause").isEmpty()) return "请选择完工类型";
		if (unset(s(detail, "BuyDate"))) return "请选择购买日期";
		if (photoCounts(d, o)[0] < 3) return "请先拍照,上传照片后再进行完工";
		if (!"验证正常".equals(s(detail, "BarProving")) && photoCounts(d, o)[1] == 0) return "单据异常,请先上传购买凭证照片";
		return null;
	}

	private static String repairRefusal(Data d, Order o, JsonObject detail) {
		if (d.product(s(detail, "ProductGuid")) == null) return "请先查询产品信息";
		if (s(detail, "ClosedCause").isEmpty()) return "请选择完工类型";
		if (n(detail, "IsPeriod") == 0) return "请选择保内保外";
		if (s(detail, "ConkOut").isEmpty() || s(detail, "ConkOutCause").isEmpty()) return "请选择故障现象和故障原因";
		if (photoCounts(d, o)[0] < 3) return "请先拍照,上传照片后再进行完工";
		return null;
	}

	/** Port 100, GetBarCode.ashx: the product behind a barcode; unknown gives an empty TradeName. */
	Object barCode(Data d, Map<String, String> q) {
		String mode = q.get("mode");
		if (!"I_BarCode".equals(mode) && !"M_BarCode".equals(mode)) throw new Fail(400, "mode不正确");
		BarCode bc = d.barCode(q.get("BarCode") == null ? "" : q.get("BarCode").trim());
		Product p = bc == null ? null : d.product(bc.ProductGuid);
		if (p == null) return obj("ProductGuid", "", "TradeName", "", "ProductType", "");
		ProductType t = d.productType(p.ProductTypeGuid);
		boolean known = !unset(bc.BuyDate);
		int overdueDay = 0;
		boolean overdue = true; // an unknown buy date cannot prove the warranty
		if (known) {
			try {
				Calendar end = Calendar.getInstance();
				end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(bc.BuyDate.substring(0, 10)));
				end.add(Calendar.YEAR, t.WarrantyYears);
				long days = (new Date().getTime() - end.getTimeInMillis()) / 86400000L;
				overdue = days > 0;
				overdueDay = overdue ? (int) days : 0;
			} catch (Exception e) {
				known = false;
			}
		}
		return obj("ProductGuid", p.DocGuid, "TradeName", p.Name, "ProductType", t.ProductTypeName, "BarDateStr", bc.BarDate,
				"OverdueDay", overdueDay, "I_Type", p.Type, "M_Type", p.Type, "RepBarCount", bc.InstallCount,
				"BarSellCount", bc.SellCount, "BUYdate", known ? bc.BuyDate : "1900-01-01 00:00:00", "Overdue", overdue);
	}

	private static List<Object> phenomena(Data d, Product p) {
		List<Object> list = new ArrayList<>();
		if (p == null) return list;
		for (Phenomenon ph : d.Phenomena) {
			if (ph.ProductTypeGuid.equals(p.ProductTypeGuid)) {
				list.add(obj("DocGuid", ph.DocGuid, "phenomenonGuid", ph.phenomenonGuid, "phenomenon", ph.phenomenon));
			}
		}
		return list;
	}

	private static List<Object> causes(Data d, String phenomenonGuid, String mainGuid) {
		List<Object> list = new ArrayList<>();
		boolean known = false;
		for (Phenomenon ph : d.Phenomena) {
			if (ph.DocGuid.equalsIgnoreCase(mainGuid) && ph.phenomenonGuid.equalsIgnoreCase(phenomenonGuid)) known = true;
		}
		if (!known) return list;
		for (Cause c : d.Causes) {
			if (c.phenomenonGuid.equalsIgnoreCase(phenomenonGuid)) {
				list.add(obj("DocGuid", c.DocGuid, "CauseName", c.CauseName, "CauseType", c.CauseType));
			}
		}
		return list;
	}

	private Object productTypes(Data d) {
		List<Object> list = new ArrayList<>();
		for (ProductType t : d.ProductTypes) list.add(obj("DocGuid", t.DocGuid, "ProductTypeName", t.ProductTypeName));
		return list;
	}

	private Object products(Data d, Req r) {
		JsonObject b = r.json();
		String type = s(b, "ProductTypeGuid"), key = s(b, "SearchKey").trim().toLowerCase();
		List<Object> list = new ArrayList<>();
		for (Product p : d.Products) {
			if (!type.isEmpty() && !type.equals(p.ProductTypeGuid)) continue;
			if (!key.isEmpty() && !(p.Name + " " + p.SPECS + " " + p.Type).toLowerCase().contains(key)) continue;
			ProductType t = d.productType(p.ProductTypeGuid);
			list.add(obj("Name", p.Name, "DocGuid", p.DocGuid, "SPECS", p.SPECS, "ProductType", t.ProductTypeName, "Type", p.Type));
		}
		return StubServer.page(list, r.qi("pageIndex", 1), r.qi("pageSize", 10));
	}

	// ---- materials ----

	private Object allParts(Data d, Req r) {
		Order o = order(d, r, "orderID");
		Product p = d.product(r.q("productGuid"));
		List<Object> parts = new ArrayList<>();
		for (Part pt : d.Parts) {
			boolean fits = o.OrderType == 0 ? "I".equals(pt.Kind)
					: "M".equals(pt.Kind) && (p == null || p.ProductTypeGuid.equals(pt.ProductTypeGuid));
			if (fits) {
				// a repair order's own saved use is still available to that order (its save takes the difference)
				int own = 0;
				if (o.OrderType == 1) for (UsedPart u : o.UsedParts) if (pt.DocGuid.equals(u.PartGuid)) own += u.QTY;
				parts.add(obj("DocGuid", pt.DocGuid, "PartNum", pt.PartNum, "PartName", pt.PartName, "UserPrice", pt.UserPrice,
						"availableQTY", pt.availableQTY + own, "userStock", pt.userStock, "isWaiguanWaikejian", pt.isWaiguanWaikejian));
			}
		}
		return obj("ServeCost", o.ServeCost, "UsedPartInfo", o.UsedParts, "RealCost", o.RealCost, "PartInfo", parts);
	}

	private Object savePartUsed(Data d, Req r) {
		Order o = order(d, r, "orderID");
		if (!mine(o, r, 2)) return msg(false, "该服务单不在处理中");
		JsonObject b = r.json();
		JsonArray arr = b.has("UsedParts") && b.get("UsedParts").isJsonArray() ? b.getAsJsonArray("UsedParts") : new JsonArray();
		List<UsedPart> parts = new ArrayList<>();
		Map<String, Integer> delta = new HashMap<>();
		for (JsonElement el : arr) {
			UsedPart u = StubServer.GSON.fromJson(el, UsedPart.class);
			Part pt = d.part(or(u.PartGuid, ""));
			if (pt == null) return msg(false, "配件不存在:" + u.PartName);
			if (u.QTY < 1) return msg(false, "配件数量不能为0:" + pt.PartName);
			if (o.OrderType == 0 && u.Price <= 0) return msg(false, "配件单价不能为空");
			if (o.OrderType == 1) {
				u.Price = pt.UserPrice;
				if (pt.isWaiguanWaikejian && pt.userStock == 0) return msg(false, "【外观外壳件】库存数为 0 不能录入！");
			}
			u.PartNum = pt.PartNum;
			u.PartName = pt.PartName;
			delta.put(pt.DocGuid, (delta.containsKey(pt.DocGuid) ? delta.get(pt.DocGuid) : 0) + u.QTY);
			parts.add(u);
		}
		if (o.OrderType == 1 && parts.isEmpty()) return msg(false, "请选择配件");
		for (UsedPart old : o.UsedParts) {
			delta.put(old.PartGuid, (delta.containsKey(old.PartGuid) ? delta.get(old.PartGuid) : 0) - old.QTY);
		}
		if (o.OrderType == 1) {
			for (Map.Entry<String, Integer> e : delta.entrySet()) {
				Part pt = d.part(e.getKey());
				if (pt != null && e.getValue() > pt.availableQTY) return msg(false, "配件可用数量不足:" + pt.PartName);
			}
			for (Map.Entry<String, Integer> e : delta.entrySet()) {
				Part pt = d.part(e.getKey());
				if (pt != null) pt.availableQTY -= e.getValue();
			}
		}
		for (UsedPart u : parts) if (u.Id == 0) u.Id = d.nextId++;
		o.UsedParts = parts;
		o.ServeCost = (float) n(b, "ServeCost");
		o.RealCost = (float) n(b, "RealCost");
		o.Period = (int) n(b, "Period");
		return msg(true, "保存成功");
	}

	private Object partUsed(Data d, Req r) {
		Order o = order(d, r, "orderID");
		return obj("ServeCost", o.ServeCost, "RealCost", o.RealCost, "UsedParts", o.UsedParts);
	}

	// ---- photos ----

	private static Map<String, Object> photo(Photo p) {
		return obj("ID", p.ID, "DocPath", p.DocPath, "Title", p.Title, "CreatedOn", p.CreatedOn, "Photo", p.Photo);
	}

	private Object photoCount(Data d, Req r) {
		int[] c = photoCounts(d, order(d, r, "docGuid"));
		return obj("Count", c[0], "Count1", c[1]);
	}

	private Object photos(Data d, Req r) {
		List<Object> list = new ArrayList<>();
		for (Photo p : d.photos(order(d, r, "docGuid").DocGuid)) list.add(photo(p));
		return list;
	}

	private Object uploadImage(Data d, Req r) {
		Order o = d.order(r.qi("id", -1));
		if (o == null || o.OrderType != r.qi("orderType", -1)) throw new Fail(404, "服务单不存在");
		byte[] file = r.parts().get("file");
		String title = r.q("title").trim();
		if (file == null || file.length == 0) return msg(false, "没有收到照片");
		if (title.isEmpty()) return msg(false, "照片标题为空");
		for (Photo old : new ArrayList<>(d.photos(o.DocGuid))) {
			if (old.Title.equals(title)) {
				d.Photos.remove(old);
				d.Files.remove(d.filePath(o, old));
			}
		}
		Photo p = new Photo();
		p.ID = d.nextId++;
		p.DocGuid = o.DocGuid;
		p.Title = title;
		p.CreatedOn = Data.now();
		p.DocPath = p.CreatedOn.substring(0, 7).replace("-", "");
		p.Photo = o.DocNo + "_" + p.ID + ".jpg";
		p.Longitude = r.qd("longitude");
		p.Latitude = r.qd("latitude");
		d.Photos.add(p);
		d.Files.put(d.filePath(o, p), file);
		return msg(true, "上传成功");
	}

	private Object photoLocation(Data d, Req r) {
		Photo last = null;
		for (Photo p : d.photos(order(d, r, "docGuid").DocGuid)) {
			if (p.Latitude != 0 && p.Longitude != 0 && (last == null || p.CreatedOn.compareTo(last.CreatedOn) >= 0)) last = p;
		}
		return obj("Latitude", last == null ? 0 : last.Latitude, "Longitude", last == null ? 0 : last.Longitude);
	}

	// ---- notices, position, push ----

	private Object notices(Data d, Req r) {
		List<Notice> sorted = new ArrayList<>(d.Notices);
		Collections.sort(sorted, new Comparator<Notice>() {
			public int compare(Notice a, Notice b) {
				return b.CreateDate.compareTo(a.CreateDate);
			}
		});
		List<Object> list = new ArrayList<>();
		for (Notice n : StubServer.page(sorted, r.qi("pageIndex", 1), r.qi("pageSize", 10))) {
			list.add(obj("DocGuid", n.DocGuid, "Title", n.Title, "CreateDate", n.CreateDate, "ReadCount", n.ReadCount));
		}
		return list;
	}

	/** Port 100, the notice page: its text as HTML; opening it counts as a read. */
	String noticePage(Data d, String pk) {
		Notice n = pk == null ? null : d.notice(pk);
		if (n == null) throw new Fail(404, "通知不存在");
		n.ReadCount++;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(n.Title) + "</title></head><body><h3>"
				+ esc(n.Title) + "</h3><p>" + n.CreateDate.substring(0, 10) + "</p><div>" + esc(n.Content) + "</div></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Object uploadLocation(Data d, Req r) {
		JsonObject b = r.json();
		if (d.employee(s(b, "EmployeeID")) == null) return msg(false, "技师不存在");
		if (n(b, "Latitude") == 0 || n(b, "Longitude") == 0) return msg(false, "坐标不正确");
		Data.Location l = new Data.Location();
		l.EmployeeID = s(b, "EmployeeID");
		l.UserType = (int) n(b, "UserType");
		l.Latitude = n(b, "Latitude");
		l.Longitude = n(b, "Longitude");
		l.Time = Data.now();
		d.Locations.add(l);
		return msg(true, "上传成功");
	}

	private Object setTag(Data d, Req r) {
		JsonObject b = r.json();
		if (s(b, "Key").isEmpty()) return msg(false, "用户为空");
		if (s(b, "RegistrationID").isEmpty()) return msg(false, "注册ID为空");
		b.addProperty("SetOn", Data.now());
		d.Devices.put(s(b, "Key"), b);
		return msg(true, "设置成功");
	}
}

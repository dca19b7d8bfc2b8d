// Part of the backend replacement (see Backend.java): the app's releases, for the version check.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StartApi {

	static void register(final Backend b) {
		// the newest release of the "version" table: code (versionCode), name, url (the apk), note
		b.api("api_index_version", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject newest = null;
				for (JsonElement e : b.table("version")) {
					if (newest == null || e.getAsJsonObject().get("code").getAsInt() > newest.get("code").getAsInt()) {
						newest = e.getAsJsonObject();
					}
				}
				if (newest == null) {
					throw new Backend.Refused(404, "没有版本信息");
				}
				return Backend.ok(newest);
			}
		});
	}
}

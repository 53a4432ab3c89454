#!/usr/bin/env python3
"""Android resource step of the Maven build (called by exec-maven-plugin in generate-sources).

1. Each AAR in target/aars: its classes.jar (and libs/*.jar) go into target/classes, so that the Kotlin and Java
   compilers and the tests have them on the class path; its res/ goes to target/aar-res/<name> for aapt.
2. target/generated-res/values/public.xml pins every resource that the app's src/main/res or a library defines,
   and that the committed src/main/java/com/jalsano/R.java names, to R.java's id.
3. Debian's aapt links src/main/res with the libraries' res against framework-res.apk into target/resources.ap_,
   with anim and attr exchanged (aapt 1 wants attr first), which swap_anim_attr() exchanges back; the libraries' own
   R classes are written from aapt's R with the app's ids into target/generated-sources/r.
4. The ids that aapt gave com.jalsano's resources are checked against R.java: the build fails on any difference.
5. com/android/tools/test_config.properties tells Robolectric where the resource APK and the manifest are.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
main = os.path.join(base, "src", "main")
committed_r = os.path.join(main, "java", "com", "jalsano", "R.java")
classes = os.path.join(target, "classes")
aar_res = os.path.join(target, "aar-res")
gen_res = os.path.join(target, "generated-res")
gen_r = os.path.join(target, "generated-sources", "r")
aapt_out = os.path.join(target, "aapt-gen")
apk = os.path.join(target, "resources.ap_")


def unpack_aars():
    stamp = os.path.join(target, "aars.unpacked")
    aars = sorted(f for f in os.listdir(os.path.join(target, "aars")) if f.endswith(".aar"))
    if os.path.exists(stamp) and open(stamp).read() != "\n".join(aars):
        # another set of libraries: unpack them all again
        os.remove(stamp)
        shutil.rmtree(classes, ignore_errors=True)
        shutil.rmtree(aar_res, ignore_errors=True)
    libs = []
    for name in aars:
        with zipfile.ZipFile(os.path.join(target, "aars", name)) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
            package = re.search(r'package="([^"]+)"', manifest)
            has_res = any(n.startswith("res/") and not n.endswith("/") for n in names)
            libs.append((name[:-4], package.group(1) if package else None, has_res))
            if os.path.exists(stamp):
                continue
            for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                with zipfile.ZipFile(z.open(jar)) as cj:
                    for entry in cj.infolist():
                        if entry.is_dir() or entry.filename.upper() == "META-INF/MANIFEST.MF":
                            continue
                        cj.extract(entry, classes)
            if has_res:
                out = os.path.join(aar_res, name[:-4])
                for n in names:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, out)
    if not os.path.exists(stamp):
        fix_values()
        with open(stamp, "w") as f:
            f.write("\n".join(aars))
    return libs


def fix_values():
    # Android 10's aapt refuses a format on framework attributes redefined in a declare-styleable
    # (constraintlayout) and knows no <id> tag: write it as <item type="id">
    for root, _, files in os.walk(aar_res):
        for f in files:
            p = os.path.join(root, f)
            if p.endswith(".xml") and os.sep + "values" in root:
                s = open(p, encoding="utf-8").read()
                t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
                t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                if t != s:
                    open(p, "w", encoding="utf-8").write(t)


def read_r(path):
    """type -> {name: id} from an R.java (committed or generated)."""
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return ids


VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
               "integer": "integer", "bool": "bool", "array": "array", "string-array": "array",
               "integer-array": "array", "plurals": "plurals", "drawable": "drawable", "fraction": "fraction"}


def defined(res_dir):
    """(type, name) pairs that a res directory defines."""
    out = set()
    for sub in os.listdir(res_dir) if os.path.isdir(res_dir) else []:
        kind = sub.split("-")[0]
        for f in os.listdir(os.path.join(res_dir, sub)):
            p = os.path.join(res_dir, sub, f)
            if kind == "values":
                s = open(p, encoding="utf-8").read()
                for tag, name in re.findall(r"<([\w-]+)\b[^>]*?\bname=\"([^\"]+)\"", s):
                    if tag == "item":
                        m = re.search(r'<item\b[^>]*\bname="%s"[^>]*\btype="(\w+)"|<item\b[^>]*\btype="(\w+)"[^>]*\bname="%s"'
                                      % (re.escape(name), re.escape(name)), s)
                        if m:
                            out.add((m.group(1) or m.group(2), name))
                    elif tag in ("enum", "flag"):
                        out.add(("id", name))
                    elif tag in VALUE_TYPES and not name.startswith("android:"):
                        out.add((VALUE_TYPES[tag], name))
            else:
                out.add((kind, f.split(".")[0]))
                if f.endswith(".xml"):
                    for name in re.findall(r'@\+id/([\w.]+)', open(p, encoding="utf-8", errors="replace").read()):
                        out.add(("id", name))
    return out


# aapt 1 stops with "First type is not attr!" unless attr is type 0x01, while R.java (aapt 2's order) has anim at
# 0x01 and attr at 0x04. So aapt links with the two type ids exchanged, and swap_anim_attr() exchanges them back in
# the resource table, the compiled XML files and the generated R, giving every resource R.java's id.
SWAPPED = {0x01: 0x04, 0x04: 0x01}


def swap_id(rid):
    if rid >> 24 == 0x7F and (rid >> 16) & 0xFF in SWAPPED:
        return (rid & 0xFF00FFFF) | (SWAPPED[(rid >> 16) & 0xFF] << 16)
    return rid


REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_value(buf, at):
    """A Res_value at `at`: size u16, res0 u8, dataType u8, data u32."""
    if buf[at + 3] in REFERENCE_TYPES:
        struct.pack_into("<I", buf, at + 4, swap_id(struct.unpack_from("<I", buf, at + 4)[0]))


def swap_in_table(buf):
    _, header_size, _ = struct.unpack_from("<HHI", buf, 0)
    at = header_size
    while at < len(buf):
        kind, hsize, size = struct.unpack_from("<HHI", buf, at)
        if kind == 0x0200 and struct.unpack_from("<I", buf, at + 8)[0] == 0x7F:
            swap_in_package(buf, at, hsize, size)
        at += size


def swap_in_package(buf, start, hsize, size):
    type_strings = start + struct.unpack_from("<I", buf, start + 8 + 4 + 256)[0]
    offsets = type_strings + struct.unpack_from("<H", buf, type_strings + 2)[0]
    first, fourth = struct.unpack_from("<I", buf, offsets)[0], struct.unpack_from("<I", buf, offsets + 12)[0]
    struct.pack_into("<I", buf, offsets, fourth)
    struct.pack_into("<I", buf, offsets + 12, first)
    at = start + hsize
    while at < start + size:
        kind, chsize, csize = struct.unpack_from("<HHI", buf, at)
        if kind in (0x0201, 0x0202):
            if buf[at + 8] in SWAPPED:
                buf[at + 8] = SWAPPED[buf[at + 8]]
        if kind == 0x0201:
            count, entries = struct.unpack_from("<II", buf, at + 12)
            for i in range(count):
                off = struct.unpack_from("<I", buf, at + chsize + 4 * i)[0]
                if off == 0xFFFFFFFF:
                    continue
                e = at + entries + off
                esize, flags = struct.unpack_from("<HH", buf, e)
                if flags & 0x0001:
                    parent, n = struct.unpack_from("<II", buf, e + 8)
                    struct.pack_into("<I", buf, e + 8, swap_id(parent))
                    m = e + esize
                    for _ in range(n):
                        struct.pack_into("<I", buf, m, swap_id(struct.unpack_from("<I", buf, m)[0]))
                        swap_value(buf, m + 4)
                        m += 12
                else:
                    swap_value(buf, e + esize)
        at += csize


def swap_in_xml(buf):
    at = struct.unpack_from("<H", buf, 2)[0]
    while at < len(buf):
        kind, hsize, size = struct.unpack_from("<HHI", buf, at)
        if kind == 0x0180:
            for i in range(at + hsize, at + size, 4):
                struct.pack_into("<I", buf, i, swap_id(struct.unpack_from("<I", buf, i)[0]))
        elif kind == 0x0102:
            ext = at + hsize
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(attr_count):
                swap_value(buf, ext + attr_start + i * attr_size + 12)
        elif kind == 0x0104:
            swap_value(buf, at + hsize + 4)
        at += size


def swap_anim_attr(apk_path, r_java):
    with zipfile.ZipFile(apk_path) as z:
        items = [(info, z.read(info.filename)) for info in z.infolist()]
    with zipfile.ZipFile(apk_path + ".tmp", "w") as out:
        for info, data in items:
            if info.filename == "resources.arsc":
                buf = bytearray(data)
                swap_in_table(buf)
                data = bytes(buf)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                buf = bytearray(data)
                swap_in_xml(buf)
                data = bytes(buf)
            out.writestr(info, data)
    os.replace(apk_path + ".tmp", apk_path)
    text = open(r_java, encoding="utf-8").read()
    text = re.sub(r"0x7f0([14])([0-9a-f]{4})", lambda m: "0x7f0%s%s" % ("4" if m.group(1) == "1" else "1", m.group(2)), text)
    open(r_java, "w", encoding="utf-8").write(text)


def write_public(res_dirs, committed):
    have = set()
    for d in res_dirs:
        have |= defined(d)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind in sorted(committed):
        for name, rid in sorted(committed[kind].items(), key=lambda kv: kv[1]):
            if (kind, name) in have:
                lines.append('  <public type="%s" name="%s" id="0x%08x" />' % (kind, name, swap_id(rid)))
    lines.append("</resources>")
    os.makedirs(os.path.join(gen_res, "values"), exist_ok=True)
    with open(os.path.join(gen_res, "values", "public.xml"), "w") as f:
        f.write("\n".join(lines) + "\n")


def library_r_classes(full, libs):
    """Each library's R (the names of its R.txt) with the app's ids, as --extra-packages would write it."""
    text = open(full, encoding="utf-8").read()
    fields = {}
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        for stmt, name in re.findall(r"(public static final int(?:\[\])? (\w+)\s*=\s*(?:\{[^}]*\}|[^;]+);)", body):
            fields.setdefault(kind, {})[name] = stmt
    symbols = {}
    for name, package, _ in libs:
        if not package or package == "com.jalsano":
            continue
        with zipfile.ZipFile(os.path.join(target, "aars", name + ".aar")) as z:
            if "R.txt" not in z.namelist():
                continue
            for line in z.read("R.txt").decode("utf-8").splitlines():
                parts = line.split()
                if len(parts) >= 3:
                    symbols.setdefault(package, set()).add((parts[1], parts[2]))
    for package, names in symbols.items():
        out = ["package %s;" % package, "", "public final class R {"]
        for kind in sorted(fields):
            body = [fields[kind][n] for (k, n) in sorted(names) if k == kind and n in fields[kind]]
            if body:
                out += ["    public static final class %s {" % kind] + ["        " + b for b in body] + ["    }"]
        out.append("}")
        d = os.path.join(gen_r, *package.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
            f.write("\n".join(out) + "\n")


def main_step():
    libs = unpack_aars()
    committed = read_r(committed_r)
    app_res = os.path.join(main, "res")
    lib_dirs = [os.path.join(aar_res, n, "res") for n, _, has in libs if has]
    write_public([app_res] + lib_dirs, committed)
    shutil.rmtree(aapt_out, ignore_errors=True)
    os.makedirs(aapt_out)
    assets = os.path.join(main, "assets")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(main, "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-F", apk, "-J", aapt_out,
           "-S", gen_res, "-S", app_res] + [a for d in lib_dirs for a in ("-S", d)]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    # the ids aapt gave must be R.java's
    full = [os.path.join(d, f) for d, _, fs in os.walk(aapt_out) for f in fs if f == "R.java"][0]
    swap_anim_attr(apk, full)
    made = read_r(full)
    wrong = ["%s.%s: aapt 0x%08x, R.java 0x%08x" % (k, n, made[k][n], committed[k][n])
             for k in made for n in made[k] if n in committed.get(k, {}) and made[k][n] != committed[k][n]]
    if wrong:
        sys.exit("resource ids differ from R.java:\n  " + "\n  ".join(wrong[:50]))
    shutil.rmtree(gen_r, ignore_errors=True)
    library_r_classes(full, libs)
    cfg = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(main, "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=com.jalsano\n")


main_step()

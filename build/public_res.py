#!/usr/bin/env python3
"""Copies src/main/res to target/res and pins every resource defined there (or in
the PullToRefresh library's res) to the number the first commit's R.java gives it,
by writing values/public.xml and values/ids_public.xml for aapt."""
import os, re, shutil, sys

root, ptr, out = sys.argv[1], sys.argv[2], sys.argv[3]
r_java = open(os.path.join(root, "src/main/java/com/zenvinor/activity/R.java"), encoding="utf-8").read()
numbers, kind = {}, None
for line in r_java.splitlines():
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+) = (0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(os.path.join(root, "src/main/res"), out)
defined, ids = set(), set()
for res in (out, ptr):
    for folder, _, files in os.walk(res):
        kind = os.path.basename(folder).split("-")[0]
        for f in files:
            text = open(os.path.join(folder, f), encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
            ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind == "values":
                for k, n in re.findall(r'<(string|color|dimen|style|attr|string-array|integer|bool)\s+name="([\w.]+)"', text):
                    defined.add(({"string-array": "array"}.get(k, k), n))
                for k, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text) + re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text)[::-1]:
                    defined.add((k, n))
            else:
                defined.add((kind, f.split(".")[0]))
defined.update(("id", i) for i in ids)
pins = sorted((k, n, numbers[(k, n.replace(".", "_"))]) for k, n in defined if (k, n.replace(".", "_")) in numbers)
with open(os.path.join(out, "values/public.xml"), "w", encoding="utf-8") as w:
    w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n, v in pins:
        w.write('  <public type="%s" name="%s" id="%s"/>\n' % (k, n, v))
    w.write("</resources>\n")
with open(os.path.join(out, "values/ids_public.xml"), "w", encoding="utf-8") as w:
    w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        w.write('  <item type="id" name="%s"/>\n' % i)
    w.write("</resources>\n")

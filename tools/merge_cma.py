#!/usr/bin/env python3
"""Mechanical part of the CourseMapActivity merge (issue 5).

Reads ui/CourseMapActivity.kt and its parts .2 ... .57, and writes one class to
ui/CourseMapActivity.kt: imports united, one declaration per field (decisions below),
the members of every part appended in part order, one companion object.
Hand fixes follow in later commits; this script only does the mechanical part.

Usage: python3 tools/merge_cma.py [--report]   (run from the worktree root)
"""
import os
import re
import sys

UI = "src/main/java/com/jalsano/ui"
N_PARTS = 57


def part_path(n):
    return f"{UI}/CourseMapActivity.kt" if n == 1 else f"{UI}/CourseMapActivity.{n}.kt"


# ---------------------------------------------------------------- lexing
def line_states(lines):
    """For each line: (brace depth at start, paren depth at start, starts inside block comment).
    Brace depth counts only code braces (not in strings, chars or comments)."""
    out = []
    depth = 0
    paren = 0
    in_block = False
    # stack of string contexts: each entry is 'raw' or 'str' or 'tmpl' (inside ${ } of a string)
    stack = []
    for line in lines:
        out.append((depth, paren, in_block, bool(stack and stack[-1] in ("str", "raw"))))
        i = 0
        n = len(line)
        while i < n:
            c = line[i]
            if in_block:
                if line.startswith("*/", i):
                    in_block = False
                    i += 2
                    continue
                i += 1
                continue
            top = stack[-1] if stack else None
            if top in ("str", "raw"):
                if top == "str" and c == "\\":
                    i += 2
                    continue
                if top == "raw" and line.startswith('"""', i):
                    stack.pop()
                    i += 3
                    continue
                if top == "str" and c == '"':
                    stack.pop()
                    i += 1
                    continue
                if line.startswith("${", i):
                    stack.append("tmpl")
                    i += 2
                    continue
                i += 1
                continue
            # code (possibly inside a template)
            if line.startswith("//", i):
                break
            if line.startswith("/*", i):
                in_block = True
                i += 2
                continue
            if line.startswith('"""', i):
                stack.append("raw")
                i += 3
                continue
            if c == '"':
                stack.append("str")
                i += 1
                continue
            if c == "'":
                m = re.match(r"'(\\u[0-9a-fA-F]{4}|\\.|[^\\'])'", line[i:])
                if m:
                    i += len(m.group(0))
                    continue
            if c == "{":
                if top == "tmpl":
                    stack.append("tmplbrace")
                else:
                    depth += 1
                i += 1
                continue
            if c == "}":
                if top == "tmplbrace":
                    stack.pop()
                elif top == "tmpl":
                    stack.pop()
                else:
                    depth -= 1
                i += 1
                continue
            if c in "([":
                paren += 1
            elif c in ")]":
                paren -= 1
            i += 1
        if stack and stack[-1] == "str":
            # an unterminated plain string cannot span lines: reset
            stack.pop()
    out.append((depth, paren, in_block, False))
    return out


def code_part(line):
    """Line without a trailing // comment (rough, good enough for continuation checks)."""
    s = re.sub(r'"(\\.|[^"\\])*"', '""', line)
    k = s.find("//")
    return (s[:k] if k >= 0 else s).rstrip()


CONT_END = ("=", "(", ",", ".", "->", ":", "+", "-", "*", "&&", "||", "?:", "[")
CONT_START = (".", "?.", "?:", "=", "get(", "get()", "set(", "private set", "internal set",
              "by ", ":", ")", "]", "&&", "||", "+", "-")
ANNOT_ONLY = re.compile(r"^\s*@[\w.]+(\(.*\))?\s*$")


def is_comment_line(stripped, in_block_at_start):
    return in_block_at_start or stripped.startswith("//") or stripped.startswith("/*") or stripped.startswith("*")


def segment(lines):
    """Split class-body lines (depth 0 = member level) into items:
    ('member', lead_lines, member_lines) and ('tail', lead_lines, [])."""
    st = line_states(lines)
    items = []
    lead = []
    i = 0
    n = len(lines)
    while i < n:
        line = lines[i]
        s = line.strip()
        d, p, blk, instr = st[i]
        if not s:
            lead.append(line)
            i += 1
            continue
        if is_comment_line(s, blk):
            # a comment block (whole lines)
            lead.append(line)
            i += 1
            continue
        if ANNOT_ONLY.match(line) and not s.startswith("@Suppress(") or (ANNOT_ONLY.match(line)):
            lead.append(line)
            i += 1
            continue
        # member start
        start = i
        j = i
        while True:
            j += 1
            d2, p2, blk2, instr2 = st[j] if j < len(st) else (0, 0, False, False)
            if j >= n:
                break
            if d2 != 0 or p2 != 0 or blk2 or instr2:
                continue
            prev = code_part(lines[j - 1]).rstrip()
            if prev.endswith(CONT_END) and not prev.endswith("++") and not prev.endswith("--"):
                continue
            # next non-blank line
            k = j
            while k < n and not lines[k].strip():
                k += 1
            if k < n:
                ns = lines[k].strip()
                if ns.startswith(CONT_START) and not ns.startswith("//") and not ns.startswith("/*"):
                    # continuation only if directly following (allow blank lines before get/set)
                    j = k
                    continue
            break
        member = lines[start:j]
        items.append(("member", lead, member))
        lead = []
        i = j
    if lead:
        items.append(("tail", lead, []))
    return items


# ---------------------------------------------------------------- parse files
HEAD_RE = re.compile(r"^\s*((?:(?:private|internal|public|protected|override|open|lateinit|const|suspend|inline|final|abstract|operator|infix|tailrec)\s+)*)(val|var|fun|companion\s+object|init|object|class|inner\s+class|data\s+class)\b(.*)$")


def parse_file(n):
    with open(part_path(n)) as f:
        text = f.read()
    lines = text.split("\n")
    if lines and lines[-1] == "":
        lines = lines[:-1]
    imports = []
    header_comments = []
    annotations = []
    i = 0
    while i < len(lines):
        l = lines[i]
        if l.startswith("class CourseMapActivity"):
            break
        if l.startswith("import "):
            imports.append(l.strip())
        elif l.startswith("package ") or not l.strip():
            pass
        elif l.startswith("@"):
            annotations.append(l.strip())
        else:
            header_comments.append(l)
        i += 1
    class_line = i
    # body: from class_line+1 to the last line that is exactly "}"
    end = len(lines) - 1
    while lines[end].strip() != "}":
        end -= 1
    body = lines[class_line + 1:end]
    # after-class content?
    rest = [l for l in lines[end + 1:] if l.strip()]
    assert not rest, (n, rest)
    return dict(n=n, imports=imports, header_comments=header_comments, annotations=annotations,
                class_line=lines[class_line], body=body, items=segment(body))


def classify(member):
    first = None
    for l in member:
        s = l.strip()
        if s.startswith("@") and ANNOT_ONLY.match(l):
            continue
        first = l
        break
    m = HEAD_RE.match(re.sub(r"^\s*(@[\w.]+(\([^)]*\))?\s+)+", "", first))
    if not m:
        return ("other", None, None)
    kind = m.group(2)
    rest = m.group(3)
    if kind == "fun":
        mm = re.match(r"\s*(<[^>]*>\s*)?([\w.<>?, ]+\.)?(\w+)\s*\(", rest)
        name = mm.group(3) if mm else rest.strip()
        # parameter types (rough signature)
        txt = " ".join(x.strip() for x in member)
        k = txt.find("(", txt.find(name))
        depth = 0
        sig = ""
        for c in txt[k:]:
            sig += c
            if c == "(":
                depth += 1
            elif c == ")":
                depth -= 1
                if depth == 0:
                    break
        types = re.findall(r"\w+\s*:\s*([\w.<>?, *]+?)(?:\s*=[^,)]*)?(?:,|\)$)", sig)
        return ("fun", name, name + "(" + ",".join(t.replace(" ", "") for t in types) + ")")
    if kind in ("val", "var"):
        mm = re.match(r"\s*(\w+)", rest)
        return ("prop", mm.group(1), None)
    if kind.startswith("companion"):
        return ("companion", "companion", None)
    return (kind, None, None)


def main():
    report = "--report" in sys.argv
    parts = [parse_file(n) for n in range(1, N_PARTS + 1)]
    props = {}      # name -> list of (part, lead, member)
    prop_order = []
    funs = []       # (part, lead, member, name, sig)
    companions = []
    others = []
    tails = []
    for P in parts:
        for kind, lead, member in P["items"]:
            if kind == "tail":
                tails.append((P["n"], lead))
                continue
            k, name, sig = classify(member)
            if k == "prop":
                if name not in props:
                    props[name] = []
                    prop_order.append(name)
                props[name].append((P["n"], lead, member))
            elif k == "fun":
                funs.append((P["n"], lead, member, name, sig))
            elif k == "companion":
                companions.append((P["n"], lead, member))
            else:
                others.append((P["n"], lead, member))
    if report:
        print("props", len(props), "funs", len(funs), "companions", len(companions), "others", len(others))
        for o in others:
            print("OTHER", o[0], o[2][:2])
        sigs = {}
        for f in funs:
            sigs.setdefault(f[4], []).append(f[0])
        for s, ps in sigs.items():
            if len(ps) > 1:
                print("DUPFUN", s, ps)
        for t in tails:
            if any(x.strip() for x in t[1]):
                print("TAIL", t[0], [x for x in t[1] if x.strip()])
        for name in prop_order:
            ds = props[name]
            norm = set(" ".join(" ".join(m).split()) for _, _, m in ds)
            if len(norm) > 1:
                print("CONFLICT", name)
                for p, _, m in ds:
                    print("   ", p, " | ".join(x.strip() for x in m))
        return
    return parts, props, prop_order, funs, companions, others, tails


if __name__ == "__main__":
    main()


# ---------------------------------------------------------------- field decisions
DECL_RE = re.compile(r"^(\s*)((?:@[\w.]+(?:\([^)]*\))?\s+)*)((?:(?:private|internal|public|protected|override|open|const|lateinit)\s+)*)(val|var)\s+(\w+)\s*(?::\s*(.+?))?\s*(?:(=|by)\s*(.*))?$")

VIS_RANK = {"private": 0, "internal": 1, "public": 2}


def parse_decl(member):
    first = member[0]
    m = DECL_RE.match(code_part(first))
    if not m:
        return None
    mods = m.group(3).split()
    vis = "public"
    for x in mods:
        if x in VIS_RANK:
            vis = x
    return dict(indent=m.group(1), annot=m.group(2), mods=mods, vis=vis, lateinit="lateinit" in mods,
                kind=m.group(4), name=m.group(5), type=(m.group(6) or "").strip(),
                op=m.group(7), init=(m.group(8) or "").strip(), extra=member[1:])


# Fields that a part or an outside file dereferences without ?. and that nothing sets to null
# (split-classes.md §2, appendix CourseMapActivity, and mismatches.md §2.8).
LATEINIT = set("""holeViewAdapter1 holeViewAdapter2 ivLight ivDark ivClassic viewLastDivider2 middleText offText2
onText2 offText3 onText3 viewBlank offText4 onText4 frontText offText5 onText5 backText offText6 onText6 offText7
onText7 offText8 onText8 rgMetrics metersText yardsText ivClassicSmall ivDarkSmall ivLightSmall
incompleteIndicatorText clPostRoundSurvey switchPostRoundSurvey navView tvReportBug trueDistanceSwitch
showTotalScoreText scoreDisplaySwitch scoreDisplayText approachAssistSwitch approachAssistText scoreIndicatorSwitch
incompleteIndicatorDescText flyoverWidgetSwitch flyoverWidgetText clubSuggestionSwitch clubSuggestionText
autoHoleSwitch autoHoleText autoHoleDescText dynamicShortcutsSwitch dynamicShortcutsText metricsText settingText
colorModeText darkModeText lightModeText classicModeText dualDistanceText chooseYourDistance showSideWidgetText
showDynamicShortcutsText showClubText rvHoleView1 rvHoleView2 clendLayout btnPauseRound btnEndRound""".split())

# Decisions of split-classes.md §3: which part's declaration stands.
CHOSEN_PART = {
    "bottomSheetBehavior": 1,   # raw form, as CustomBottomSheetBehavior is written (issue 10: the fewer side edits)
    "clubList": 32,             # ArrayList<ClubSelectionModel>: SelectClubViewPagerAdapter takes non-null items
    "listOfShortcuts": 2,       # ArrayList<ConstraintLayout>, non-private (shortcut listeners use it)
    "currentLon": 1,            # = 0.0; part 7's initialiser wrote currentLat as a side effect
    "strElevationJSON": 1,      # String? = null: parts gate on != null
    "elevationApiResult": 1,
    "course3DViewer": 1,        # no private set
    "registerDialog": 1,        # redundant private set dropped
    "dialog": 1,                # nullable: only locals are dereferenced
    "viewerViewModel": 4,       # nullable: parts use ?. only
}
# Visibility that files outside the class need (split-classes.md §3, mismatches.md §2.2-2.3).
NEEDED_VIS = {"ivPauseFlyOver": "internal", "llDistances": "public", "onPrepareViewerLiveData": "public"}


def set_vis(line, vis):
    """Rewrite the visibility modifier of a declaration's first line."""
    m = re.match(r"^(\s*)((?:@[\w.]+(?:\([^)]*\))?\s+)*)((?:private|internal|public|protected)\s+)?(.*)$", line)
    new = "" if vis == "public" else vis + " "
    return m.group(1) + m.group(2) + new + m.group(4)


def decide_field(name, decls):
    """decls: list of (part, lead, member). Returns (member lines, note)."""
    parsed = [(p, parse_decl(m), m, lead) for p, lead, m in decls]
    base = parsed[0]
    if name in CHOSEN_PART:
        base = next(x for x in parsed if x[0] == CHOSEN_PART[name])
    note = []
    if name in LATEINIT:
        lat = [x for x in parsed if x[1]["lateinit"]]
        vis = max((x[1]["vis"] for x in parsed[:1]), key=VIS_RANK.get)
        # prefer a lateinit declaration that already has the right visibility
        same = [x for x in lat if x[1]["vis"] == vis]
        base_l = same[0] if same else lat[0]
        member = list(base_l[2])
        if base_l[1]["vis"] != vis:
            member[0] = set_vis(member[0], vis)
        note.append(f"lateinit from part {base_l[0]}")
        base = (base_l[0], base_l[1], member, base[3])
    member = list(base[2])
    d = base[1]
    # keep the part-1 (first) visibility unless another file needs more
    vis0 = parsed[0][1]["vis"]
    need = NEEDED_VIS.get(name)
    vis = vis0
    if need and VIS_RANK[need] > VIS_RANK[vis]:
        vis = need
    if name in CHOSEN_PART and VIS_RANK[d["vis"]] > VIS_RANK[vis]:
        vis = d["vis"]
    if d["vis"] != vis:
        # take a declaration with the same text but the wanted visibility if one exists
        cand = [x for x in parsed if x[1]["vis"] == vis and
                " ".join(" ".join(x[2]).split()).replace(vis + " ", "") == " ".join(" ".join(member).split()).replace(d["vis"] + " ", "")]
        if cand:
            member = list(cand[0][2])
        else:
            member[0] = set_vis(member[0], vis)
        note.append(f"visibility {vis}")
    # var where any part declares var (checked: parData, hcpData are reassigned in part 23)
    if parse_decl(member)["kind"] == "val" and any(x[1]["kind"] == "var" for x in parsed):
        cand = [x for x in parsed if x[1]["kind"] == "var" and x[1]["vis"] == vis]
        if cand and not name == "courseGpsList":
            member = list(cand[0][2])
        else:
            member[0] = re.sub(r"\bval\b", "var", member[0], count=1)
        note.append("var")
    return member, note


def collapse_blank(lines):
    out = []
    for l in lines:
        if not l.strip():
            if out and not out[-1].strip():
                continue
            out.append("")
        else:
            out.append(l)
    return out


def comment_lines(lead):
    return [l for l in lead if l.strip()]


KEEP_LINE_COMMENTS = {"//List of sound URLs paired with their file names", "// Fallback par and handicap values per hole"}


def keep_extra(name, part, block):
    """Comments of dropped duplicate declarations: keep those that describe the field (KDoc), drop
    section headers (//region, "// BLE Division", ...) that marked a spot in a part."""
    if name == "currentLon" and part == 7:
        return False    # tells of part 7's initialiser, which is not the one kept
    if block[0].strip().startswith("/**"):
        return True
    return len(block) == 1 and block[0].strip() in KEEP_LINE_COMMENTS


def merge_kdoc(lead, extra):
    """Several KDoc blocks for one field become one block."""
    blocks = []
    cur = []
    for l in [x for x in lead if x.strip()] + extra:
        cur.append(l)
        if l.strip().endswith("*/"):
            blocks.append(cur)
            cur = []
    kd = [b for b in blocks if b[0].strip().startswith("/**")]
    if len(kd) < 2 or cur:
        return lead, extra
    inner = []
    for b in kd:
        body = b[1:-1] if len(b) > 2 else []
        if inner and body:
            inner.append("     *")
        inner += body
    others = [l for b in blocks if b not in kd for l in b]
    blank = [""] if lead and not lead[0].strip() else []
    return blank + others + [kd[0][0]] + inner + [kd[0][-1]], []


HEADER_TO_CLASS = {3, 43}   # class-level KDoc (screen) and the MissingPermission note
HEADER_DROP = {52}          # "This file holds one part of the class": no longer true


def build():
    parts, props, order, funs, comps, others, tails = main()
    P = {x["n"]: x for x in parts}
    # imports: union, sorted
    imports = sorted(set(i for x in parts for i in x["imports"]))
    out = ["package com.jalsano.ui", ""] + imports + [""]
    for n in [1] + sorted(HEADER_TO_CLASS):
        out += P[n]["header_comments"]
    out.append('@Suppress("DEPRECATION", "MissingPermission")')
    out.append("class CourseMapActivity : ReactActivity() {")
    notes = {}
    # fields: part 1 order with its own leads, then new ones
    part1_names = [name for name in order if props[name][0][0] == 1]
    later_names = [name for name in order if props[name][0][0] != 1]
    body = []
    for name in part1_names + later_names:
        decls = props[name]
        member, note = decide_field(name, decls)
        if note:
            notes[name] = note
        lead = list(decls[0][1])
        seen = set(l.strip() for l in lead)
        extra = []
        for p, lead2, m in decls[1:]:
            block = comment_lines(lead2)
            if block and not all(l.strip() in seen for l in block) and keep_extra(name, p, block):
                extra += block
                seen.update(l.strip() for l in block)
        lead, extra = merge_kdoc(lead, extra)
        if name in later_names:
            lead = collapse_blank(lead)
            if not lead or lead[0].strip():
                lead = [""] + lead
        body += lead + extra + member
    # functions in part order, with the part's header comment before its first function
    first_fun = {}
    for f in funs:
        first_fun.setdefault(f[0], f)
    tails_by_part = {}
    for n, lead in tails:
        tails_by_part.setdefault(n, []).extend(lead)
    last_fun_of_part = {}
    for f in funs:
        last_fun_of_part[f[0]] = f
    for f in funs:
        n, lead, member, name, sig = f
        lead = collapse_blank(lead)
        while lead and not lead[0].strip():
            lead = lead[1:]
        hdr = []
        if first_fun[n] is f and n not in HEADER_TO_CLASS | HEADER_DROP and P[n]["header_comments"]:
            hdr = [("    " + l) if l.strip() else "" for l in P[n]["header_comments"]]
        body += [""] + hdr + lead + member
        if last_fun_of_part[n] is f and n in tails_by_part:
            body += [l for l in collapse_blank(tails_by_part[n]) if l.strip()]
    # companion: one, public members (split-classes.md §3, mismatches.md §2.2)
    c1 = next(c for c in comps if c[0] == 1)
    c57 = next(c for c in comps if c[0] == 57)
    comp_lead = collapse_blank(c1[1])
    comp = []
    for l in c1[2]:
        comp.append(l.replace("private var ", "var "))
    # bringToFront from part 57 goes before the closing brace
    m57 = c57[2]
    s = next(i for i, l in enumerate(m57) if "fun bringToFront" in l)
    e = s
    depth = 0
    for e in range(s, len(m57)):
        depth += m57[e].count("{") - m57[e].count("}")
        if depth == 0 and e > s:
            break
    comp = comp[:-1] + [""] + m57[s:e + 1] + [comp[-1]]
    body += [""] + comp_lead + comp
    out += collapse_blank(body)
    while not out[-1].strip():
        out.pop()
    out.append("}")
    return out, notes


if __name__ == "__main__" and "--write" in sys.argv:
    out, notes = build()
    with open(part_path(1), "w") as f:
        f.write("\n".join(out) + "\n")
    for k, v in notes.items():
        print(k, ", ".join(v))

#!/usr/bin/env python3
"""Developer aid: compile every main source that the pom's EXCLUDE-LIST does not leave out, with javac
into a private folder, and print the errors (optionally only those whose path contains a filter).
Usage: python3 build/check.py [path-filter ...]   (run `mvn -o -q generate-sources` once first)"""
import fnmatch, glob, os, re, subprocess, sys, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
pom = open(os.path.join(root, 'pom.xml')).read()
excl = re.findall(r'<exclude>([^<]+)</exclude>', pom)
def pat(g): return re.compile('^' + re.escape(g).replace(r'\*\*/', '(.*/)?').replace(r'\*\*', '.*').replace(r'\*', '[^/]*') + '$')
pats = [pat(g) for g in excl]
src = os.path.join(root, 'src/main/java')
files = []
for d in [src, os.path.join(root, 'target/generated-sources/r'), os.path.join(root, 'stubs/rxpermissions'), os.path.join(root, 'stubs/hms-scan')]:
    for f in glob.glob(d + '/**/*.java', recursive=True):
        rel = os.path.relpath(f, d)
        if d == src and any(p.match(rel) for p in pats):
            continue
        files.append(f)
cp = open(os.path.join(root, 'target/cp.txt')).read().strip() + ':' + os.path.join(root, 'target/libclasses')
out = tempfile.mkdtemp(prefix='check-')
r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000', '-d', out, '-cp', cp] + files,
                   capture_output=True, text=True)
lines = r.stderr.splitlines()
filt = sys.argv[1:]
blocks, cur = [], []
for l in lines:
    if re.match(r'^/.*\.java:\d+: error', l):
        if cur: blocks.append(cur)
        cur = [l]
    elif cur:
        cur.append(l)
if cur: blocks.append(cur)
shown = [b for b in blocks if not filt or any(f in b[0] for f in filt)]
for b in shown:
    print('\n'.join(b))
print('%d errors shown, %d in all, %d files compiled' % (len(shown), len(blocks), len(files)))
subprocess.run(['rm', '-rf', out])

#!/usr/bin/env bash
# Rewrites pom.xml's compiler exclude list from build/compiling.sh: the first-commit files
# that do not compile yet.
set -eu
cd "$(git rev-parse --show-toplevel)"
list=$(bash build/compiling.sh | sed 's|.*|            <exclude>&</exclude>|')
python3 - "$list" <<'PY'
import re, sys
p = open('pom.xml').read()
p = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + sys.argv[1] + m.group(2), p, flags=re.S)
open('pom.xml', 'w').write(p)
PY

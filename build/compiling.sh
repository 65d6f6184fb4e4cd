#!/usr/bin/env bash
# Lists the first-commit files that compile together now: compiles all, drops the files with
# errors, repeats until no error is left; prints the files left out.
set -u
cd "$(git rev-parse --show-toplevel)"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$tmp/cp" >/dev/null 2>&1
find src/main/java -name '*.java' | sort > "$tmp/all"
extra=$(find stubs/android target/generated-sources -name '*.java' 2>/dev/null)
cp "$tmp/all" "$tmp/in"; : > "$tmp/out"
while :; do
  javac -J-Xmx3g -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$tmp/cls" \
    -cp "target/classes:$(cat "$tmp/cp")" $extra @"$tmp/in" > "$tmp/log" 2>&1 && break
  grep -o '^src/main/java/[^:]*\.java' "$tmp/log" | sort -u > "$tmp/bad"
  [ -s "$tmp/bad" ] || { cat "$tmp/log" >&2; break; }
  cat "$tmp/bad" >> "$tmp/out"
  grep -vxFf "$tmp/bad" "$tmp/in" > "$tmp/in2"; mv "$tmp/in2" "$tmp/in"
done
sort "$tmp/out" | sed 's|^src/main/java/||'
